/*
 * Adapts an FFontDescription to UFontDescriptionInterface by passing each metric and lookup to it;
 * subclasses turn a description into a usable font through newFont.
 */
package com.gp.image.font;

import com.gp.image.flash3.api.FFontDescription;

/**
 * An abstract platform description of a font, without sizes.
 **/
public abstract class UFontDescription implements UFontDescriptionInterface {

	public final FFontDescription dsc;

	public boolean isItalic() { return dsc.isItalic(); }

	/**
	 * Always throws, because output goes through the fonts made by newFont, which are the objects
	 * UFontManager caches and writes.
	 */
	public final void writeTo(UOutputStreamInterface out) {
		throw new RuntimeException("Should not implement");
	}

	public abstract UFontInterface newFont();

	public int getAscent() { return dsc.getAscent(); }

	public int getDescent() { return dsc.getDescent(); }

	public UFontDescription(FFontDescription dsc) {
		this.dsc = dsc;
	}

	public String getFontName() { return dsc.getFontName(); }

	public final int size() { return dsc.size(); }

	public int indexOf(int c) { return dsc.indexOf(c); }

	public int getLeading() { return dsc.getLeading(); }

	public boolean isBold() { return dsc.isBold(); }

	public int getAdvance(int c) { return dsc.getAdvance(c); }

	public void check() { dsc.check(); }

	/**
	 * Always reports non-empty, unlike UFont, which stays empty until a glyph is used.
	 */
	public boolean isEmpty() { return false; }

	public int charWidth(char ch) { return dsc.charWidth(ch); }

	public int getMaxAdvance() { return dsc.getMaxAdvance(); }

}
