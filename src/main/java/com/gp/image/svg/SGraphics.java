/*
 * Renders chart drawing calls as an SVG document and writes it through a gzip stream. Shapes go
 * straight to the output stream. Text and tooltip groups are buffered in text, and image-map hot
 * areas are buffered in bttn. dispose then appends bttn, the font definitions, text and a small
 * script, so later parts paint above earlier ones. Line and fill styles are shared objects that
 * setColor and setPenWidth change; the fill methods pass them to the general draw methods, which
 * write a gradient definition the first time it is used. openShape and closeShape redirect output
 * for a while so a tooltip group can be drawn with the same methods.
 */
package com.gp.image.svg;

import com.gp.image.font.UFont;
import com.gp.image.font.UFontMetrics;
import com.gp.image.font.UGraphics;
import com.gp.image.servlet.IcRequestProcessor;
import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.awt.ExImageMap;
import com.gp.webcharts3D.chart.ExFlashAPI;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

public final class SGraphics extends UGraphics implements ExFlashAPI
{
	/**
	 * Buffered until dispose. It receives every drawn string and, between openShape and
	 * closeShape, all output, so text lands after the shapes in the file.
	 */
	final SVGOutputStream			text = new SVGOutputStream();
	/**
	 * Hot-area elements written by SImageMap; dispose emits them before the fonts and the text.
	 */
	final SVGOutputStream			bttn = new SVGOutputStream();
	
	/**
	 * Counter for tooltip group ids S0, S1 and so on; each openShape increments it.
	 */
	private int						uniqueID;
	/**
	 * Current destination of all drawing; openShape swaps it to text and closeShape swaps it back.
	 */
	private SVGOutputStream			os		 = null;
	private SLineStyle 				lineStyle= SLineStyle.newLineStyle(Color.black);
	private SFillStyle 				fillStyle= SFillStyle.newFillStyle(Color.black);
	private SFontManager			fonts;
	private Rectangle				bounds;										// clip
	/**
	 * Gradients already defined in the document, in definition order; entry n carries the name Un.
	 */
	private Vector					gradients= new Vector();
	/**
	 * Stop positions passed with the spread colours when gradient fills are built.
	 */
	private final static int []		l_ratios = {0,128,255};
	private final static boolean	bIsCompressed = true;
	/**
	 * Holds the stream that openShape replaced. A second openShape before closeShape would
	 * overwrite it with text, so the two calls must alternate.
	 */
	private SVGOutputStream 		mainStream=null;
	
	/**
	 * Images are not rendered; each overload reports success without writing anything.
	 */
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) { return true; }
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) { return true; }
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) { return true; }
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer ) { return true; }
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) { return true; }
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) { return true; }
	
	public ExImageMap getImageMap(String href, String target, ChartApplet applet) { return new SImageMap(href, target, applet, this); }
	/**
	 * Clipping is ignored: this overload only reduces to the rectangle overload, which does
	 * nothing, so getClipBounds keeps returning the full canvas set in the constructor.
	 */
	public void setClip(Shape clip) { Rectangle r = clip.getBounds(); setClip(r.x,r.y,r.width,r.height); }
	public void setClip(int x,int y,int w,int h) {}

	/**
	 * Writes the XML prolog and the opening svg element at once, with a viewBox of 0 0 width
	 * height, so later coordinates are in that pixel space.
	 */
	public SGraphics(OutputStream os, int width, int height, SFontManager fonts) throws IOException {
		uniqueID = 0;
		this.fonts = fonts;
		this.bounds= new Rectangle(0,0,width,height);
		try {
			// bIsCompressed is a constant true, so the output is always gzip-compressed.
			if(bIsCompressed)
				this.os = new SVGOutputStream(new GZIPOutputStream(os));
			else
				this.os = new SVGOutputStream(os);
		}catch(IOException e) {
			// Only the GZIPOutputStream construction is wrapped here, and its failure becomes
			// unchecked; the header writes below still throw IOException.
			throw new RuntimeException(e.toString());
		}

		this.os.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n");
		this.os.write("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 20000303 Stylable//EN\" \"http://www.w3.org/2000/svg10-20000303-stylable\" [\n");
		this.os.write("]>\n");
		this.os.write("<!-- Produced by WebCharts3D - Example Vendor -->\n");
		this.os.write("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" viewBox=\"0 0 ");
		this.os.write(width, height);
		this.os.write("\">\n");
	}
	
	public Graphics create() {
		notImplemented();
		return null;
	}
	public void translate(int i,int j) {}
	public SVGOutputStream getStream() { return os; }
	public Color	getColor() { return lineStyle.color; }
	/**
	 * One colour drives both stroke and fill, so filled shapes and text follow it too; the cast
	 * assumes the current fill is a solid style.
	 */
	public void		setColor(Color c) { lineStyle.color = ((SFillSolidStyle)this.fillStyle).color = c; }
	public void		setPaintMode()  { notImplemented(); }
	public void		setXORMode(Color c) { notImplemented(); }
	public Shape		getClip() { return getClipBounds(); }
	public Rectangle	getClipBounds() { return bounds; }
	public void		clipRect(int x, int y, int width, int height) {}
	/**
	 * Width in pixels, as SVG's stroke-width takes it.
	 */
	public int 		getPenWidth() { return this.lineStyle.width; }
	public void 		setPenWidth(int width) { this.lineStyle.width = width; }

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		drawArc(x, y, width, height, startAngle, arcAngle, this.lineStyle, SFillStyle.NULL);
	}

	public void drawRect(int x, int y, int width, int height) {
		drawRect(x, y, width, height, this.lineStyle, SFillStyle.NULL);
	}

	/**
	 * Corner arcs are ignored and a plain rectangle is drawn.
	 */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		drawRect(x, y, width, height);
	}

	public void drawOval(int x, int y, int width, int height) {
		drawOval(x, y, width, height, this.lineStyle, SFillStyle.NULL);
	}

	/**
	 * Fills with the current fill colour rather than a background colour, and with no stroke.
	 */
	public void clearRect(int x, int y, int width, int height) {
		drawRect(x, y, width, height, null, this.fillStyle);
	}

	/**
	 * Goes through drawPie rather than drawArc, so the path is written with the pie flag set.
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		drawPie(x, y, width, height, startAngle, arcAngle, null, this.fillStyle);
	}

	public void fillOval(int x, int y, int width, int height) {
		drawOval(x, y, width, height, null, this.fillStyle);
	}

	public void fillRect(int x, int y, int width, int height) {
		drawRect(x, y, width, height, null, this.fillStyle);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fillRect(x, y, width, height);
	}
	
	public void fillRect(int x, int y, int width, int height, boolean isVertical, Color c) {
		// c, when given, outlines the rectangle; the fill is the current fill style, and
		// isVertical only affects the gradient overload below.
		drawRect(x, y, width, height, (c==null) ? null : SLineStyle.newLineStyle(c), this.fillStyle);
	}
	public void fillRect(int x, int y, int width, int height, boolean isVertical, Color c, Color []spread) {
		// Builds a new gradient over the rectangle's own box; define later matches it to an equal
		// earlier one, so repeated identical bars share one definition.
		drawRect(x, y, width, height, (c==null) ? null : SLineStyle.newLineStyle(c), SFillStyle.newFillStyle(x, y, width, height, l_ratios, spread, false, isVertical));
	}

	public void fillPolygon(int xs[], int ys[], int n) {
		drawPolygon(xs, ys, n, null, this.fillStyle);
	}
	public void fillPolygon(Polygon polygon) {
		drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints, null, this.fillStyle);
	}
	public void fillPolygon(Polygon polygon, boolean isVertical, Color c) {
		drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints, (c==null) ? null : SLineStyle.newLineStyle(c), this.fillStyle);
	}
	public void fillPolygon(Polygon polygon, boolean isVertical, Color c, Color []spread) {
		drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints, (c==null) ? null : SLineStyle.newLineStyle(c), SFillStyle.newFillStyle(polygon, l_ratios, spread, false, isVertical));
	}
	
	public FontMetrics getFontMetrics(Font font) { return new UFontMetrics(font, fonts.getFont(font)); }
	
	public void drawPolygon(Polygon polygon) {
		drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints, this.lineStyle, SFillStyle.NULL);
	}

	public void drawLine(double x1, double y1, double x2, double y2) {
		// Example: (1.5, 2.4) rounds to (2, 2) before the integer overload runs.
		drawLine((int)Math.round(x1), (int)Math.round(y1), (int)Math.round(x2), (int)Math.round(y2));
	}
	public void drawLine(int x1, int y1, int x2, int y2) { drawLine(x1, y1, x2, y2, this.lineStyle); }

	public void drawStringV(String label, int x, int y) {
		// Rotates the text -90 degrees about its anchor so it reads upward. The anchor moves down
		// by the string width and right by three quarters of the line height. Example: width 40
		// and height 12 at (100, 50) give the anchor (109, 90), and the text runs up toward y 50.
		FontMetrics fm	= this.getFontMetrics();
		int w			= fm.stringWidth(label);
		int h			= fm.getHeight();
		try {
			this.drawString(label, x + (h*3)/4, y + w, -90, this.text);
		}catch(IOException e) {}
	}
	public void drawStringV(String label, int x, int y, boolean isRightToLeft) {
		this.drawStringV(label, x, y);
	}
	public void drawString(String label, int x, int y) {
		try {
			this.drawString(label, x, y, 0, this.text);
		}catch(IOException e) {}
	}
	public void drawStringH(String label, int x, int y) {
		try {
			this.drawString(label, x, y, 0, this.text);
		}catch(IOException e) {}
	}
	public void drawStringH(String label, int x, int y, boolean isRightToLeft) {
		this.drawStringH(label, x, y);
	}
	/**
	 * Writes a text element that uses the font's id as font-family and the current fill as its
	 * colour. For a non-zero angle, the transform translates to the anchor, rotates, then
	 * translates back, which turns the text about (x, y) itself.
	 */
	public void drawString(String label, int x, int y, int angle, SVGOutputStream os) throws IOException {
		UFont f = fonts.getFont(this.getFont());
		
		// Each character is passed to indexOf on the resolved font, and the results are discarded.
		for(int i=0; i<label.length(); i++)
			f.indexOf(label.charAt(i));
		
		os.tagOpen("text");
		if(angle != 0) {
			os.write("transform=\"translate(");
			os.write(x, y);
			os.write(") rotate(");
			os.write(Integer.toString(angle));
			os.write(") translate(");
			os.write(-x, -y);
			os.write(')');
			os.write('"');
			os.space();
		}

		os.write("x", x);
		os.write("y", y);
		os.write("style", "font-family: '" + ((SFontDescription)f.font).id + "'");
		this.fillStyle.writeTo(os);
		os.write('>');
		// The label is HTML-encoded so markup characters stay literal text.
		os.write(IcRequestProcessor.htmlEncode(label));
		os.write("</text>\n");
	}

	// Redirects output into a hidden group in the text stream until closeShape
	public String openShape() throws IOException {
		this.mainStream = os;
		this.os = text;
		// The group starts collapsed. Its onload registers it through init, so that showTip and
		// hideTip in the dispose script can find it by this id.
		String id = "S" + this.uniqueID++;
		os.tagOpen("g");
		os.write("id", id);
		os.write("visibility", "collapse");
		os.write("onload", "init(evt.target)");
		os.write('>');
		os.write('\n');
		return id;
	}
	public void closeShape() {
		try {
			this.os.write("</g>\n");
			this.os = mainStream;
		}catch(IOException e) {}
	}

	// Writes each distinct gradient definition once and reuses its name
	private void define(SFillStyle style) throws IOException  {
		SFillGradientStyle gradient;
		if(style instanceof SFillGradientStyle) {
			gradient = (SFillGradientStyle)style;
		}else
			return;
		
		// Linear search with equalsTo; on a match, the existing name is copied onto this style and
		// nothing is written.
		for(int i=0; i<this.gradients.size(); i++)
		if(gradient.equalsTo((SFillGradientStyle)gradients.elementAt(i)))	{
			gradient.name = ((SFillGradientStyle)gradients.elementAt(i)).name; 
			return;
		}

		// New names follow the list size: the first gradient is U0 and the third is U2. The
		// definition goes to the current os, which is the text stream while a shape is open.
		gradient.name = "U" + this.gradients.size();
		this.gradients.addElement(gradient);
		gradient.defineIn(this.os);
	}

	public void drawPie(int x, int y, int width, int height, int startAngle, int arcAngle, SLineStyle lineStyle, SFillStyle fillStyle) {
		try {
			// define runs first so that a gradient fill has its name before fillStyle.writeTo
			// refers to it.
			this.define(fillStyle);

			os.tagOpen("path");
			// drawPie and drawArc differ only in this last flag passed to the path writer.
			os.write("d", x, y, width, height, startAngle, arcAngle, true);
			if(lineStyle != null)
				lineStyle.writeTo(os);
			if(fillStyle != null)
				fillStyle.writeTo(os);
			os.tagClose();
		}catch(IOException e) {}
	}
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle, SLineStyle lineStyle, SFillStyle fillStyle) {
		try {
			this.define(fillStyle);

			os.tagOpen("path");
			os.write("d", x, y, width, height, startAngle, arcAngle, false);
			if(lineStyle != null)
				lineStyle.writeTo(os);
			if(fillStyle != null)
				fillStyle.writeTo(os);
			os.tagClose();
		}catch(IOException e) {}
	}

	public void drawRect(int x, int y, int width, int height, SLineStyle lineStyle, SFillStyle fillStyle) {
		try {
			this.define(fillStyle);
			os.tagOpen("rect");
			// Negative sizes are normalised: x 10 with width -4 becomes x 6 with width 4.
			os.write("x", Math.min(x, x + width));
			os.write("y", Math.min(y, y + height));
			os.write("width", Math.abs(width));
			os.write("height", Math.abs(height));
			if(lineStyle != null)
				lineStyle.writeTo(os);
			if(fillStyle != null)
				fillStyle.writeTo(os);
			os.tagClose();
		}catch(IOException e) {}
	}
	public void drawPolygon(int xs[], int ys[], int n, SLineStyle lineStyle, SFillStyle fillStyle) {
		try {
			this.define(fillStyle);
			os.tagOpen("polygon");
			os.write("points", xs, ys, n);
			if(lineStyle != null)
				lineStyle.writeTo(os);
			if(fillStyle != null)
				fillStyle.writeTo(os);
			os.tagClose();
		}catch(IOException e) {}
	}
	public void drawPolygon(int xs[], int ys[], int n) {
		drawPolygon(xs, ys, n, this.lineStyle, SFillStyle.NULL);
	}

	public void drawPolyline(int xs[], int ys[], int n, SLineStyle lineStyle, SFillStyle fillStyle) {
		try {
			this.define(fillStyle);
			os.tagOpen("polyline");
			os.write("points", xs, ys, n);
			if(lineStyle != null)
				lineStyle.writeTo(os);
			if(fillStyle != null)
				fillStyle.writeTo(os);
			os.tagClose();
		}catch(IOException e) {}
	}
	public void drawPolyline(int xs[], int ys[], int n) {
		this.drawPolyline(xs, ys, n, this.lineStyle, SFillStyle.NULL);
	}
	
	public void drawLine(int x1,int y1,int x2,int y2, SLineStyle lineStyle) {
		try {
			os.tagOpen("line");
			os.write("x1", x1);
			os.write("y1", y1);
			os.write("x2", x2);
			os.write("y2", y2);
			// Unlike the other draw methods, this does not check for null, so a line style must be
			// passed; no fill is written.
			lineStyle.writeTo(os);
			os.tagClose();
		}catch(IOException e) {}
	}
	public void drawOval(int x, int y, int width, int height, SLineStyle sl,SFillStyle sf) {
		try {
			this.define(sf);
			// width and height become the radii
			width = Math.max(1,width>>1);
			height= Math.max(1,height>>1);
			os.tagOpen("ellipse");
			// Example: width 9 gives rx 4 and cx x+4, and widths below 2 are raised to radius 1.
			os.write("cx", x + width);
			os.write("cy", y + height);
			os.write("rx", Math.abs(width));
			os.write("ry", Math.abs(height));
			if(sl != null)
				sl.writeTo(os);
			if(sf != null)
				sf.writeTo(os);
			os.tagClose();
		}catch(IOException e) {}
	}
	/**
	 * Must be the last call. It appends the buffered hot areas, the font definitions, the buffered
	 * text and the tooltip script, ends the svg element and closes the stream, which finishes the
	 * gzip data. showTip hides any other open tooltip before it shows the requested one.
	 */
	public void dispose() {
		try {
			this.os.write(this.bttn.toCharArray());
			this.fonts.writeTo(this.os);
			this.os.write(this.text.toCharArray());
			this.os.write("<script type=\"text/ecmascript\">\n<![CDATA[\n");
			this.os.write("var svgdoc = new Array();\n");
			this.os.write("var tagwin = null;\n");
			this.os.write("function init(obj)\t\t{ svgdoc[svgdoc.length]=obj;}\n");
			this.os.write("function get(name)\t\t{ for(var i=0;i<svgdoc.length;i++) if(name==svgdoc[i].id) return svgdoc[i]; return null; }\n");
			this.os.write("function hideTip(name)\t{ get(name).setAttribute(\"visibility\",\"collapse\");}\n");
			this.os.write("function showTip(name)\t{ if(tagwin != name && tagwin != null) hideTip(tagwin); tagwin=name; if(get(name).getAttribute(\"visibility\") != \"visible\") get(name).setAttribute(\"visibility\",\"visible\");}\n");
			this.os.write("]]>\n</script>\n");
	
		    this.os.write("</svg>");
	
	        this.os.close();
		}catch(IOException ose) {}
    }
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {}
	private void notImplemented()	{}

}
