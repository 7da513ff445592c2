/*
 * Places a tooltip-like text box for a chart region inside the clip bounds. setBounds stores the
 * region, and postInit captures the clip bounds, font metrics and title widths. A prepare4Text
 * variant then sizes and places the box, so postInit must run before prepare4Text.
 */
package com.gp.image.font;

import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.awt.ExImageMap;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * A crossplatform image map component.
 **/
public abstract class UImageMap extends ExImageMap {

	protected Hashtable hash = new Hashtable();
	protected int rx, ry, rw, rh;
	protected Rectangle bounds;
	protected String rowTitle;
	protected String colTitle;
	protected String valTitle;
	protected int rowTitleW;
	protected int colTitleW;
	protected int valTitleW;
	protected int fSize;
	protected int tStop;
	protected FontMetrics fm;
	protected String rowLabel;
	protected String colLabel;
	protected String value;
	protected int x, y, w, h;
	protected int[] widths;
	private static final int CURSOR_SIZE = 32;

	protected void postInit(Graphics g) {
		bounds = g.getClipBounds();
		rowTitle = zTitle == null ? " " : new StringBuffer().append(zTitle).append(": ").toString();
		colTitle = xTitle == null ? " " : new StringBuffer().append(xTitle).append(": ").toString();
		valTitle = yTitle == null ? " " : new StringBuffer().append(yTitle).append(": ").toString();
		fm = g.getFontMetrics();
		rowTitleW = fm.stringWidth(rowTitle);
		colTitleW = fm.stringWidth(colTitle);
		valTitleW = fm.stringWidth(valTitle);
		fSize = fm.getHeight();
		// tStop is the widest title and serves as the label column width added to every value box.
		tStop = Math.max(Math.max(rowTitleW, colTitleW), valTitleW);
	}

	public UImageMap(String href, String target, ChartApplet applet) {
		super(applet, href, target, applet.getDiagram().getContents(), applet.getStyles().isTransposed);
	}

	public void setBounds(int x, int y, int w, int h) {
		this.rx = x;
		this.ry = y;
		this.rw = w;
		this.rh = h;
	}

	public void setBounds(Point p, int size) {
		rx = p.x - size;
		ry = p.y - size;
		// Makes a square of side 2*size centred on p; for example, p=(50,40) with size 5 gives
		// (45,35,10,10).
		rw = size << 1;
		rh = size << 1;
	}

	public void setBounds(Polygon p) {
		Rectangle r = p.getBounds();
		rx = r.x;
		ry = r.y;
		rw = r.width;
		rh = r.height;
	}

	protected void prepare4Text(int col, int row, double val) {
		rowLabel = getRowLabel(row);
		colLabel = getColLabel(col);
		String value = Format(row, col, val);
		this.value = value == null ? "" : value.toString();
		// The box is wide enough for the widest value or label plus the title column, and two
		// lines high, or three when a row label exists.
		w = Math.max(fm.stringWidth(this.value), fm.stringWidth(colLabel));
		h = (fSize << 1);
		if (rowLabel.length() > 0) {
			w = Math.max(w, fm.stringWidth(rowLabel));
			h += fSize;
		}
		w += tStop;
		// The box is centred on the region, then clamped into bounds with an 8 px right and 4 px
		// bottom margin; for example, rx=100, rw=40, w=60 gives x=90, clamped to 32 when bounds
		// span x 0 to 100.
		x = rx + rw / 2;
		// Taking the min and the sign of rh keeps the start correct when the region height is
		// negative.
		y = Math.min(ry, ry + rh) + (rh>0?fSize:-fSize) * 2;
		x -= w / 2;
		x = Math.max(bounds.x, x);
		x = Math.min(bounds.x + bounds.width - w - 8, x);
		y = Math.max(bounds.y, y);
		y = Math.min(bounds.y + bounds.height - h - 4, y);
		adjustTextPosition();
	}

	protected void prepare4Text(int col, int row, String text[]) {
		x = rx + rw / 2;
		int dy = (rh > 0) ? fSize : -fSize;
		y = Math.min(ry, ry + rh) + dy;
		w = 0;
		widths = stringWidth(fm, text);
		for (int i = 0; i < widths.length; i++) {
			w += widths[i];
		}
		// One line of height per string; widths holds one entry per tab-separated column, so the
		// width is the sum of the column widths.
		h = fSize * text.length;
		x -= w / 2;
		x = Math.max(bounds.x, x);
		x = Math.min(bounds.x + bounds.width - w - 8, x);
		y = Math.max(bounds.y, y);
		y = Math.min(bounds.y + bounds.height - h - 4, y);
		adjustTextPosition();
	}

	/**
	 * Moves the box out of a 32 px margin around the region, trying below, then above, then right,
	 * then left; if none fits, the clamped position stays.
	 */
	protected void adjustTextPosition() {
		int sx = Math.min(rx, rx + rw) - CURSOR_SIZE;
		int sy = Math.max(ry, ry + rh) - CURSOR_SIZE;
		int dx = Math.min(rx, rx + rw) + CURSOR_SIZE;
		int dy = Math.max(ry, ry + rh) + CURSOR_SIZE;
		if (dy < bounds.y + bounds.height - h - 8) { // down
			y = dy;
		} else if (sy > bounds.y + h + 8) { // up
			y = sy - h;
		} else if (dx + w + 12 < bounds.x + bounds.width) {
			// right
			x = dx + 2;
		} else if (sx - w - 12 > bounds.x) {
			// left
			x = sx - w - 2;
		}
	}

}
