/*
 * Base Graphics that keeps a current font, never null, and lazily caches its metrics. Horizontal
 * and vertical string drawing and metric creation are left to subclasses.
 */
package com.gp.image.font;

import com.gp.webcharts3D.awt.ExGraphicsInterface;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;

public abstract class UGraphics extends Graphics implements ExGraphicsInterface {

	private static final Font defaultFont = new Font("Dialog", Font.PLAIN, 12);

	private Font font = defaultFont;

	private FontMetrics ffm = null;

	public final Font getFont() {
		if (font == null) setFont(defaultFont);
		return this.font;
	}

	public void setFont(Font font) {
		this.font = font;
		// A null font falls back to the 12-point Dialog default, and clearing ffm makes
		// getFontMetrics rebuild the metrics for the new font.
		if (font == null) this.font = defaultFont;
		ffm = null;
	}

	public final FontMetrics getFontMetrics() {
		// Calls the subclass getFontMetrics(Font) once per font change.
		if (this.ffm == null) this.ffm = getFontMetrics(this.font);
		return this.ffm;
	}

	public abstract void drawStringH(String s, int x, int y, boolean useScaling);
	public abstract void drawStringV(String s, int x, int y, boolean useScaling);

	/**
	 * Draws the iterator's text, without its attributes, through drawString(String, int, int).
	 */
	public void drawString(AttributedCharacterIterator text, int x, int y) {
		StringBuffer sb = new StringBuffer();
		for (char c = text.first(); c != CharacterIterator.DONE; c = text.next()) sb.append(c);
		drawString(sb.toString(), x, y);
	}

}
