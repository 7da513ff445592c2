// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.chart;

import com.gp.webcharts3D.ExDiagram;
import com.gp.webcharts3D.model.ExContents;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * A pie: one slice per positive value of the selected row (else the first), counterclockwise from
 * the top, with a legend of the column labels on the right.
 */
public class ExPieChart extends ExDiagram {
	protected void draw(Graphics g, Rectangle r) {
		ExContents c = contents;
		int row = c.rowSelection == -1 ? 0 : c.rowSelection;
		double total = 0;
		for (int j = 0; j < c.getColCount(); j++)
			if (c.getValue(row, j) > 0) total += c.getValue(row, j);
		FontMetrics fm = g.getFontMetrics();
		int legendW = 0;
		for (int j = 0; j < c.getColCount(); j++) legendW = Math.max(legendW, fm.stringWidth(c.getColLabel(j)));
		legendW += legendW == 0 ? 0 : fm.getHeight() + 8;
		int d = Math.min(r.width - legendW, r.height) - 16;
		if (total <= 0 || d <= 0) return;
		int x = r.x + 8, y = r.y + (r.height - d) / 2;

		int start = 90;
		double sum = 0;
		for (int j = 0, ly = r.y + 8; j < c.getColCount(); j++) {
			double v = c.getValue(row, j);
			if (!(v > 0)) continue;
			sum += v;
			int end = 90 + (int)Math.round(sum / total * 360);
			g.setColor(seriesColor(j));
			g.fillArc(x, y, d, d, start, end - start);
			addArea(j, row, slice(x + d / 2, y + d / 2, d / 2, start, end));
			String label = c.getColLabel(j);
			if (label.length() > 0) {
				g.fillRect(r.x + r.width - legendW, ly, fm.getHeight() / 2, fm.getHeight() / 2);
				g.setColor(getStyles().foreColor);
				g.drawString(label, r.x + r.width - legendW + fm.getHeight() / 2 + 4, ly + fm.getAscent() / 2);
				ly += fm.getHeight();
			}
			start = end;
		}
	}

	/**
	 * The slice as a polygon: the centre, then points along the arc every 10 degrees or less.
	 */
	private static Polygon slice(int cx, int cy, int radius, int from, int to) {
		Polygon p = new Polygon();
		if (to - from < 360) p.addPoint(cx, cy);
		for (int a = from;; a = Math.min(to, a + 10)) {
			p.addPoint(cx + (int)Math.round(radius * Math.cos(Math.toRadians(a))), cy - (int)Math.round(radius * Math.sin(Math.toRadians(a))));
			if (a == to) return p;
		}
	}
}
