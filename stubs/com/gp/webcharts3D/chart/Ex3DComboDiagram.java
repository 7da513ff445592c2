// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.chart;

import com.gp.webcharts3D.ExDiagram;
import com.gp.webcharts3D.awt.ExGraphicsInterface;
import com.gp.webcharts3D.model.ExContents;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Bars: one per value, grouped by row, coloured by column, with heights scaled to the largest
 * value. Row labels stand under their group, column labels in a legend above, and the value title
 * runs up the left side.
 */
public class Ex3DComboDiagram extends ExDiagram {
	protected void draw(Graphics g, Rectangle r) {
		ExContents c = contents;
		int row0 = c.rowSelection == -1 ? 0 : c.rowSelection, nrows = c.rowSelection == -1 ? c.getRowCount() : 1;
		int col0 = c.colSelection == -1 ? 0 : c.colSelection, ncols = c.colSelection == -1 ? c.getColCount() : 1;
		double max = 0;
		for (int i = row0; i < row0 + nrows; i++)
			for (int j = col0; j < col0 + ncols; j++)
				if (c.getValue(i, j) > max) max = c.getValue(i, j);
		if (max == 0) max = 1;

		FontMetrics fm = g.getFontMetrics();
		int fh = fm.getHeight();
		String top = ExContents.format(max);
		boolean vertical = c.yTitle != null && g instanceof ExGraphicsInterface;
		int x0 = r.x + 6 + (vertical ? fh : 0) + fm.stringWidth(top);
		int y0 = r.y + fh + 8;
		int w = r.x + r.width - 8 - x0, h = r.y + r.height - fh - 8 - y0;
		if (w <= 0 || h <= 0 || nrows == 0 || ncols == 0) return;

		g.setColor(getStyles().foreColor);
		g.drawLine(x0, y0, x0, y0 + h);
		g.drawLine(x0, y0 + h, x0 + w, y0 + h);
		g.drawString(top, x0 - 2 - fm.stringWidth(top), y0 + fm.getAscent() / 2);
		if (vertical) ((ExGraphicsInterface)g).drawStringV(c.yTitle, r.x + 2, y0 + (h + fm.stringWidth(c.yTitle)) / 2, false);

		int groupW = w / nrows, gap = Math.max(2, groupW / 5), barW = Math.max(1, (groupW - gap) / ncols);
		for (int i = 0; i < nrows; i++) {
			int gx = x0 + i * groupW + gap / 2;
			for (int j = 0; j < ncols; j++) {
				double v = c.getValue(row0 + i, col0 + j);
				if (Double.isNaN(v)) continue;
				int bh = v > 0 ? (int)Math.round(v / max * h) : 0;
				int bx = gx + j * barW;
				g.setColor(seriesColor(col0 + j));
				g.fillRect(bx, y0 + h - bh, barW - 1, bh);
				addArea(col0 + j, row0 + i, new Rectangle(bx, y0 + h - bh, barW - 1, bh));
			}
			String label = c.getRowLabel(row0 + i);
			g.setColor(getStyles().foreColor);
			g.drawString(label, x0 + i * groupW + (groupW - fm.stringWidth(label)) / 2, y0 + h + 2 + fm.getAscent());
		}
		int lx = x0;
		for (int j = 0; j < ncols; j++) {
			String label = c.getColLabel(col0 + j);
			if (label.length() == 0) continue;
			g.setColor(seriesColor(col0 + j));
			g.fillRect(lx, r.y + 4 + fh / 4, fh / 2, fh / 2);
			g.setColor(getStyles().foreColor);
			g.drawString(label, lx + fh / 2 + 3, r.y + 4 + fm.getAscent());
			lx += fh / 2 + 12 + fm.stringWidth(label);
		}
	}
}
