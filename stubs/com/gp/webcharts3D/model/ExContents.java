// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.model;

import com.gp.webcharts3D.xml.ExXmlDocument;
import com.gp.webcharts3D.xml.ExXmlElement;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The data of a chart: row and column labels, the three titles, and the values row by row.
 */
public class ExContents {
	/** Titles of the columns, the values and the rows; null when not given. */
	public String xTitle, yTitle, zTitle;
	/** Selected row and column, or -1. */
	public int rowSelection = -1, colSelection = -1;
	private final Vector rowLabels = new Vector();
	private final Vector colLabels = new Vector();
	private final Vector rows = new Vector();

	/**
	 * Reads the content forms: cols/rows/DATA with VALUE children, COL and ROW children whose
	 * attribute values are the row's values, or an exception attribute, which is thrown.
	 */
	public static ExContents parse(ExXmlElement root) {
		String exception = root.getAttribute("exception");
		if (exception != null) throw new IllegalArgumentException(exception);
		ExContents c = new ExContents();
		Vector data = new Vector();
		for (Enumeration e = root.getChildren().elements(); e.hasMoreElements();) {
			ExXmlElement child = (ExXmlElement)e.nextElement();
			String tag = child.getTagName();
			if (tag.equalsIgnoreCase("cols")) {
				c.xTitle = title(child);
				labels(child, "COL", c.colLabels);
			} else if (tag.equalsIgnoreCase("rows")) {
				c.zTitle = title(child);
				labels(child, "ROW", c.rowLabels);
			} else if (tag.equalsIgnoreCase("DATA")) {
				c.yTitle = title(child);
				for (Enumeration v = child.getChildren().elements(); v.hasMoreElements();)
					data.addElement(((ExXmlElement)v.nextElement()).getText());
			} else if (tag.equalsIgnoreCase("COL")) {
				c.colLabels.addElement(child.getText());
			} else if (tag.equalsIgnoreCase("ROW")) {
				c.rowLabels.addElement(child.getText());
				double[] row = new double[child.getAttributes().size()];
				for (int i = 0; i < row.length; i++)
					row[i] = number(child.getAttribute((String)child.getAttributes().elementAt(i)));
				c.rows.addElement(row);
			}
		}
		if (data.size() > 0) {
			int ncols = c.colLabels.size() > 0 ? c.colLabels.size()
				: (data.size() + Math.max(1, c.rowLabels.size()) - 1) / Math.max(1, c.rowLabels.size());
			for (int i = 0; i < data.size(); i += ncols) {
				double[] row = new double[Math.min(ncols, data.size() - i)];
				for (int j = 0; j < row.length; j++) row[j] = number((String)data.elementAt(i + j));
				c.rows.addElement(row);
			}
		}
		return c;
	}

	/**
	 * The engine's own sample data, used when a request gives none.
	 */
	public static ExContents sample() {
		return parse(new ExXmlDocument("<XML><COL>Q1</><COL>Q2</><COL>Q3</><COL>Q4</>"
			+ "<ROW q1='20' q2='35' q3='30' q4='45'>East</><ROW q1='25' q2='20' q3='40' q4='30'>West</></XML>").getRoot());
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColCount() {
		int n = colLabels.size();
		for (int i = 0; i < rows.size(); i++) n = Math.max(n, ((double[])rows.elementAt(i)).length);
		return n;
	}

	/**
	 * NaN where the row has no such value.
	 */
	public double getValue(int row, int col) {
		if (row < 0 || row >= rows.size()) return Double.NaN;
		double[] r = (double[])rows.elementAt(row);
		return col >= 0 && col < r.length ? r[col] : Double.NaN;
	}

	public String getRowLabel(int row) {
		return label(rowLabels, row);
	}

	public String getColLabel(int col) {
		return label(colLabels, col);
	}

	/**
	 * Whole numbers without a fraction; NaN as "".
	 */
	public static String format(double v) {
		if (Double.isNaN(v)) return "";
		return v == Math.rint(v) && !Double.isInfinite(v) ? Long.toString((long)v) : Double.toString(v);
	}

	/**
	 * The data as an HTML table, with a header row of column labels.
	 */
	public String toHtml() {
		StringBuffer sb = new StringBuffer("<TABLE border=1><TR><TH>").append(html(zTitle)).append("</TH>");
		for (int c = 0; c < getColCount(); c++) sb.append("<TH>").append(html(getColLabel(c))).append("</TH>");
		sb.append("</TR>");
		for (int r = 0; r < getRowCount(); r++) {
			sb.append("<TR><TD>").append(html(getRowLabel(r))).append("</TD>");
			for (int c = 0; c < getColCount(); c++) sb.append("<TD>").append(format(getValue(r, c))).append("</TD>");
			sb.append("</TR>");
		}
		return sb.append("</TABLE>").toString();
	}

	private static String html(String s) {
		if (s == null) return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '&') sb.append("&amp;");
			else if (c == '"') sb.append("&#34;");
			else if (c == '\'') sb.append("&#39;");
			else sb.append(c);
		}
		return sb.toString();
	}

	private static String label(Vector labels, int i) {
		return i >= 0 && i < labels.size() ? (String)labels.elementAt(i) : "";
	}

	private static String title(ExXmlElement e) {
		return e.getText().length() == 0 ? null : e.getText();
	}

	private static void labels(ExXmlElement parent, String tag, Vector into) {
		for (Enumeration e = parent.getChildren().elements(); e.hasMoreElements();) {
			ExXmlElement child = (ExXmlElement)e.nextElement();
			if (child.getTagName().equalsIgnoreCase(tag)) into.addElement(child.getText());
		}
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value: " + s);
		}
	}
}
