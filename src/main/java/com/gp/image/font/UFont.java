/*
 * Records which characters a sized font actually uses. indexOf assigns each new character the next
 * slot in parallel code and advance tables, while metrics come from the wrapped description.
 * isEmpty reports whether any slot was filled.
 */
package com.gp.image.font;

import java.io.IOException;

/**
 * A platform version of a font with scaling.
 **/
public abstract class UFont implements UFontInterface {

	public final UFontDescription font;

	// glyphs used so far: character codes and their advances
	protected int[] codeTable;
	protected int[] advanceTable;
	protected int nGlyph;

	public boolean isItalic() { return font.isItalic(); }

	public abstract void writeTo(UOutputStreamInterface out) throws IOException;

	public int getAscent() { return font.getAscent(); }

	public int getDescent() { return font.getDescent(); }

	public UFont(UFontDescription font) {
		this.font = font;    
		codeTable = new int[this.font.size()];
		nGlyph = 0;
		advanceTable = new int[this.font.size()];
	}

	public String getFontName() { return font.getFontName(); }

	/**
	 * Returns the slot of a character already recorded, or else records it in slot nGlyph when
	 * room remains and the description knows it. An unknown character or a full table yields slot
	 * 0.
	 */
	public int indexOf(int c) {
		for (int i = 0; i < nGlyph; i++) {
			if (codeTable[i] == c) {
				return i;
			}
		}
		int idx;
		if (nGlyph < codeTable.length &&
		    ((idx = font.indexOf(c)) >= 0)) {
			codeTable[nGlyph] = c;
			advanceTable[nGlyph] = font.getAdvance(idx);
			return nGlyph++;
		}
		return 0;
	}

	public int getLeading() { return font.getLeading(); }

	public boolean isBold() { return font.isBold(); }

	public int getAdvance(int c) { return font.getAdvance(c); }

	public boolean isEmpty() {
		if (nGlyph != 0) return false;
		return true;
	}

	public int charWidth(char ch) { return font.charWidth(ch); }

	public int getMaxAdvance() { return font.getMaxAdvance(); }

}
