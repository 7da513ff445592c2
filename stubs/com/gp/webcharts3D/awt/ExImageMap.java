// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.awt;

import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.model.ExContents;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.StringTokenizer;

/**
 * Receives the areas of a diagram: per value init, open, one append and close. init sets the
 * indexes, the value and the href with $colIndex, $rowIndex, $colLabel, $rowLabel and $value
 * replaced (request).
 */
public abstract class ExImageMap {
	protected String zTitle, xTitle, yTitle, href, target, request;
	protected int rowIndex = -1, colIndex = -1;
	protected double dValue;
	protected String[] labelArray;
	protected boolean bIsReversed;
	private final ExContents contents;

	public ExImageMap(ChartApplet applet, String href, String target, ExContents contents, boolean isTransposed) {
		this.href = href;
		this.target = target;
		this.contents = contents;
		zTitle = contents.zTitle;
		xTitle = contents.xTitle;
		yTitle = contents.yTitle;
	}

	public String getRowLabel(int row) {
		return contents.getRowLabel(row);
	}

	public String getColLabel(int col) {
		return contents.getColLabel(col);
	}

	public String Format(int row, int col, double value) {
		return ExContents.format(value);
	}

	/**
	 * Per tab-separated column, the width of its widest entry, plus a gap.
	 */
	public int[] stringWidth(FontMetrics fm, String[] lines) {
		int n = 0;
		for (int i = 0; i < lines.length; i++) n = Math.max(n, new StringTokenizer(lines[i], "\t").countTokens());
		int[] widths = new int[n];
		for (int i = 0; i < lines.length; i++) {
			StringTokenizer st = new StringTokenizer(lines[i], "\t");
			for (int j = 0; st.hasMoreTokens(); j++) widths[j] = Math.max(widths[j], fm.stringWidth(st.nextToken()) + 4);
		}
		return widths;
	}

	public void init(int col, int row, String[] labels) {
		colIndex = col;
		rowIndex = row;
		labelArray = labels;
		dValue = contents.getValue(row, col);
		request = href == null ? null : href.replace("$colIndex", Integer.toString(col))
			.replace("$rowIndex", Integer.toString(row)).replace("$colLabel", getColLabel(col))
			.replace("$rowLabel", getRowLabel(row)).replace("$value", Format(row, col, dValue));
	}

	public void open(String tag) {}

	public void close() {}

	public void append(int x, int y, int w, int h) {}

	public void append(Point p, int radius) {}

	public void append(Polygon p) {}
}
