// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D;

import com.gp.webcharts3D.awt.ExImageMap;
import com.gp.webcharts3D.model.ExChartDescription;
import com.gp.webcharts3D.model.ExChartStyle;
import com.gp.webcharts3D.model.ExContents;
import com.gp.webcharts3D.xml.ExXmlDocument;
import com.gp.webcharts3D.xml.ExXmlElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * The chart component: a diagram of the chart class that the style names, drawing the contents.
 * Charts are pooled, so each style or contents call replaces what the previous request left.
 */
public class ChartApplet extends ScrollApplet {
	/** Throw on bad XML instead of keeping the error for getErrorMessage and paint. */
	public static boolean bThrowException = false;

	protected String CurrentClass;
	protected ExDiagram diagram;
	private ExContents contents = ExContents.sample();
	private String errorMessage = "";
	private final ExChartStyle defaultStyles = new ExChartStyle();

	public ExDiagram getDiagram() {
		return diagram;
	}

	public void setDiagram(ExDiagram d, boolean bLayout) {
		diagram = d;
		d.setContents(contents);
		if (bLayout) doLayout();
	}

	/**
	 * The definition named by CurrentClass, else the default one.
	 */
	public ExChartDescription getChartDescription() {
		return charts.getDescription(CurrentClass);
	}

	/**
	 * Reads the chart definitions from dir/webcharts.txt.
	 */
	public void load(String dir) throws IOException {
		charts.load(new FileInputStream(new File(dir, "webcharts.txt")));
	}

	public String getDefaultEncoding() {
		return charts.getEncoding();
	}

	public void setXmlStyle(String xml) {
		errorMessage = "";
		try {
			setXmlStyle(new ExXmlDocument(xml).getRoot());
		} catch (RuntimeException e) {
			fail(e);
		}
	}

	protected void setXmlStyle(ExXmlElement style) {
		CurrentClass = style.getAttribute("class");
		setDiagram(getChartDescription().newInst(style), true);
	}

	public void UseSampleDiagram() {
		errorMessage = "";
		CurrentClass = null;
		setDiagram(getChartDescription().newInst(null), true);
	}

	public void setXmlContents(String xml) {
		try {
			setContents(ExContents.parse(new ExXmlDocument(xml).getRoot()));
		} catch (RuntimeException e) {
			setContents(new ExContents());
			fail(e);
		}
	}

	public void UseSampleContents() {
		setContents(ExContents.sample());
	}

	public void setRowSelection(int row) {
		contents.rowSelection = row;
	}

	public void setColSelection(int col) {
		contents.colSelection = col;
	}

	/**
	 * The stand-in draws no background images.
	 */
	public void setBackgroundImage(Image image) {}

	/**
	 * Gives back an image that createImage made; the stand-in makes none of its own.
	 */
	public void recycleImage(Image image) {}

	public boolean needsImageMap(String href) {
		return href != null && href.length() != 0;
	}

	/**
	 * AREA lines for the values of the last paint.
	 */
	public String getImageMap(String href, String target) {
		AreaMap map = new AreaMap(this, href, target);
		if (diagram != null) diagram.buildImageMap(map);
		return map.areas.toString();
	}

	public String getHtmlDescription(String href) {
		return contents.toHtml();
	}

	public ExChartStyle getStyles() {
		return diagram != null ? diagram.getStyles() : defaultStyles;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Hands the contents to the diagram again and lays it out.
	 */
	public void Refresh() {
		if (diagram != null) diagram.setContents(contents);
		doLayout();
	}

	/**
	 * Fits the diagram into the chart's insets.
	 */
	protected void chkInsets() {
		if (diagram == null) return;
		Insets in = getInsets();
		Dimension d = getSize();
		diagram.setBounds(in.left, in.top, d.width - in.left - in.right, d.height - in.top - in.bottom);
	}

	public void doLayout() {
		chkInsets();
	}

	/**
	 * Fills the background and draws the error message, if there is one.
	 */
	public void paint(Graphics g) {
		chkInsets();
		Dimension d = getSize();
		g.setColor(Color.white);
		g.fillRect(0, 0, d.width, d.height);
		if (errorMessage.length() == 0) return;
		g.setColor(getStyles().foreColor);
		FontMetrics fm = g.getFontMetrics();
		int y = 4;
		for (StringTokenizer st = new StringTokenizer(errorMessage, "\n"); st.hasMoreTokens();)
			g.drawString(st.nextToken(), 4, y += fm.getHeight());
	}

	private void setContents(ExContents c) {
		contents = c;
		if (diagram != null) diagram.setContents(c);
	}

	private void fail(RuntimeException e) {
		if (bThrowException) throw e;
		errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
	}

	/**
	 * Writes the areas as HTML AREA lines.
	 */
	private static final class AreaMap extends ExImageMap {
		final StringBuffer areas = new StringBuffer();
		private String shape;

		AreaMap(ChartApplet applet, String href, String target) {
			super(applet, href, target, applet.contents, false);
		}

		public void append(int x, int y, int w, int h) {
			shape = "rect coords=\"" + Math.min(x, x + w) + "," + Math.min(y, y + h) + "," + Math.max(x, x + w) + "," + Math.max(y, y + h);
		}

		public void append(Point p, int radius) {
			shape = "circle coords=\"" + p.x + "," + p.y + "," + radius;
		}

		public void append(Polygon p) {
			StringBuffer sb = new StringBuffer("poly coords=\"");
			for (int i = 0; i < p.npoints; i++) sb.append(i == 0 ? "" : ",").append(p.xpoints[i]).append(',').append(p.ypoints[i]);
			shape = sb.toString();
		}

		public void close() {
			areas.append("<AREA shape=").append(shape).append("\" href=\"").append(request.replace("\"", "&quot;")).append('"');
			if (target != null && target.length() != 0) areas.append(" target=\"").append(target).append('"');
			areas.append(">\n");
		}
	}
}
