/*
 * Maps AWT Graphics calls onto a BImage, so code written against Graphics draws into that image.
 * Ovals and arcs have their bounding boxes turned into a center and radii. Text goes to the
 * BDevice font description for the current font. The description cached in fd has its glyph caches
 * saved when the font changes or on dispose.
 */
package com.gp.image.image;

import com.gp.image.font.UFontMetrics;
import com.gp.image.font.UGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

public class BGraphics extends UGraphics {

	private final BImage image;
	
	public static final int USE_INDEXCOLORMODEL = 1;
	public static final int USE_DIRECTCOLORMODEL = 0;

	private Color color;
	private BFontDescription fd;
	
	// OVERWRITTEN

	public void drawRect(int x, int y, int width, int height) {
		image.drawRect(x, y, width, height);
	}
	
	public Rectangle getClipBounds() {
		return image.getClipBounds();
	}
	
	public void drawLine(int x1, int y1, int x2, int y2) {
		image.drawLine(x1, y1, x2, y2);
	}
	
	public void setXORMode(Color col) {
		notImplemented();
	}
	
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// Converts the bounding box by halving: x 10 and width 21 give center x 20 and radius 10.
		image.drawArc(x + (width >> 1), y + (height >> 1), width >> 1, height >> 1, startAngle, arcAngle);
	}
	
	public void drawString(String str, int x, int y) {
		drawStringH(str, x, y, false);
	}

	public void fillOval(int x, int y, int width, int height) {
		image.fillEllipse(x + (width >> 1), y + (height >> 1), width >> 1, height >> 1);
	}
	
	public void drawCurve(int x1, int y1, int x2, int y2, int x3, int y3) {
		image.bezier(x1, y1, x2, y2, x3, y3);
	}
	
	public void drawPolygon(int xPoints[], int yPoints[], int nPoints) {
		image.drawPolygon(xPoints, yPoints, nPoints);
	}
	
	public BImage getImage() {
		return image;
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		// Draws from the image's producer with type 0, the value of USE_DIRECTCOLORMODEL.
		image.drawImageSource(img.getSource(), x, y, 0);
		return true;
	}
	
	public boolean drawImage(Image img, int x, int y, Color background, ImageObserver observer) {
		return true;
	}
	
	public Shape getClip() {
		return getClipBounds();
	}
	
	public void setClip(Shape clip) {
		// Only the shape's bounding rectangle is used as the clip.
		Rectangle rect = clip.getBounds();
		setClip(rect.x, rect.y, rect.width, rect.height);
	}

	public void setClip(int x, int y, int width, int height) {
		image.setClip(x, y, width, height);
	}
	
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return true;
	}
	
	public boolean drawImage(Image img, int x, int y, int width, int height, Color background, ImageObserver observer) {
		return true;
	}
	
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return true;
	}
	
	public void drawStringH(String str, int x, int y, boolean doHinting) {
		// Passes the current font's point size; BFontDescription.drawStringH then draws one size
		// larger.
		BDevice.getDefaultInstance().getFont(getFont()).drawStringH(this, str, x, y, getFont().getSize());
	}
	
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color background, ImageObserver observer) {
		return true;
	}
	
	public void drawImage(ImageProducer producer, int x, int y, int type) {
		image.drawImageSource(producer, x, y, type);
	}
	
	public void drawStringV(String str, int x, int y, boolean doHinting) {
		BDevice.getDefaultInstance().getFont(getFont()).drawStringV(this, str, x, y, getFont().getSize());
	}
	
	public void fillPolygon(int xPoints[], int yPoints[], int nPoints) {
		image.fillPolygon(xPoints, yPoints, nPoints);
	}
	
	public void clipRect(int x, int y, int width, int height) {
		// Narrows the existing clip to its intersection with the given rectangle; a disjoint
		// rectangle gives a zero- or negative-size clip.
		Rectangle clip = getClipBounds().intersection(new Rectangle(x, y, width, height));
		image.setClip(clip.x, clip.y, clip.width, clip.height);
	}
	
	public void fillRect(int x, int y, int width, int height) {
		image.fillRect(x, y, width, height);
	}
	
	public void drawOval(int x, int y, int width, int height) {
		image.drawEllipse(x + (width >> 1), y + (height >> 1), width >> 1, height >> 1);
	}
	
	/**
	 * Package-private, so only code in this package creates instances, each bound to one image for
	 * its lifetime.
	 */
	BGraphics(BImage image) {
		this.image = image;
	}

	public void setPaintMode() {
		notImplemented();
	}

	public Graphics create() {
		notImplemented();
		return null;
	}

	public void translate(int x, int y) {
	}

	/**
	 * setXORMode, setPaintMode and create end here with a RuntimeException.
	 */
	private void notImplemented() {
		throw new RuntimeException("Flash Graphics: Not Implemented");
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		color = c;
		// The image keeps its own pixel color as packed ARGB from getRGB, so the color must be set
		// before the fills or lines that should use it.
		image.setPixelColor(c.getRGB());
	}

	public void setFont(Font font) {
		// Saves the glyphs rasterized for the outgoing font before dropping fd, so getFontMetrics
		// fetches the new description when next needed.
		if (fd != null)
			fd.saveGlyphs();
		fd = null;
		super.setFont(font);
	}

	public FontMetrics getFontMetrics(Font font) {
		// fd caches the current font's description; another font is looked up on its own.
		if (!font.equals(getFont()))
			return new UFontMetrics(font, BDevice.getDefaultInstance().getFont(font));
		// Looked up once and kept until setFont clears it.
		if (fd == null)
			fd = BDevice.getDefaultInstance().getFont(getFont());
		return new UFontMetrics(font, fd);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		image.fillArc(x + (width >> 1), y + (height >> 1), width >> 1,
				height >> 1, startAngle, arcAngle);
	}

	public void clearRect(int x, int y, int width, int height) {
		// Fills with the current pixel color rather than a background color.
		fillRect(x, y, width, height);
	}

	public void dispose() {
		// Saves the current font's glyph caches; the image is left as it is.
		if (fd != null)
			fd.saveGlyphs();
	}

	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		drawRect(x, y, width, height);
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	public void drawPolyline(int xPoints[], int yPoints[], int nPoints) {
		image.drawPolyline(xPoints, yPoints, nPoints);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fillRect(x, y, width, height);
	}
}
