/*
 * Common contract for sized fonts and their size-free descriptions: style flags, metrics,
 * character lookup and output, so UFontManager can cache and write either kind.
 */
package com.gp.image.font;

import java.io.IOException;

/**
 * High level interface for a font and font description.
 **/
public interface UFontInterface {

	public boolean isItalic();

	public void writeTo(UOutputStreamInterface o) throws IOException;

	public int getAscent();

	public int getDescent();

	public int indexOf(int ch);

	public boolean isBold();

	public int getAdvance(int ch);

	public int charWidth(char ch);

	public int getMaxAdvance();

	public int getLeading();

	public abstract boolean isEmpty();

	public String getFontName();

}
