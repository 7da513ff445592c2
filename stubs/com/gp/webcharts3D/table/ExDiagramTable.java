// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.table;

import com.gp.webcharts3D.ExDiagram;
import com.gp.webcharts3D.model.ExContents;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A table: a header row of column labels, then a row label and the values of each row.
 */
public class ExDiagramTable extends ExDiagram {
	private String[][] cells = new String[0][0];

	/**
	 * Builds the cells from the contents.
	 */
	public void buildPanel() {
		ExContents c = contents;
		String[][] t = new String[c.getRowCount() + 1][c.getColCount() + 1];
		t[0][0] = c.zTitle == null ? "" : c.zTitle;
		for (int j = 0; j < c.getColCount(); j++) t[0][j + 1] = c.getColLabel(j);
		for (int i = 0; i < c.getRowCount(); i++) {
			t[i + 1][0] = c.getRowLabel(i);
			for (int j = 0; j < c.getColCount(); j++) t[i + 1][j + 1] = ExContents.format(c.getValue(i, j));
		}
		cells = t;
	}

	public void setContents(ExContents contents) {
		super.setContents(contents);
		buildPanel();
	}

	protected void draw(Graphics g, Rectangle r) {
		String[][] t = cells;
		if (t.length == 0) return;
		FontMetrics fm = g.getFontMetrics();
		int[] widths = new int[t[0].length];
		for (int i = 0; i < t.length; i++)
			for (int j = 0; j < widths.length; j++) widths[j] = Math.max(widths[j], fm.stringWidth(t[i][j]) + 8);
		int rowH = fm.getHeight() + 4;
		for (int i = 0, y = r.y + 4; i < t.length; i++, y += rowH) {
			for (int j = 0, x = r.x + 4; j < widths.length; x += widths[j++]) {
				g.setColor(getStyles().foreColor);
				g.drawRect(x, y, widths[j], rowH);
				g.drawString(t[i][j], x + 4, y + 2 + fm.getAscent());
				if (i > 0 && j > 0) addArea(j - 1, i - 1, new Rectangle(x, y, widths[j], rowH));
			}
		}
	}
}
