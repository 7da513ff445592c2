/*
 * Scales unit font metrics into AWT FontMetrics for a point size by multiplying by the size and
 * dividing by RATIO. Equality and hashing depend on the wrapped font and the stored size.
 */
package com.gp.image.font;

import java.awt.Font;
import java.awt.FontMetrics;

public class UFontMetrics  extends FontMetrics {

	public static final int RATIO = 960;

	private int size;
	private UFontInterface font;

	public int getSize() { return size; }

	public int getAscent() { return font.getAscent()*size/RATIO; }

	public int getDescent() { return font.getDescent()*size/RATIO; }

	public int getMaxAdvance() { return font.getMaxAdvance()*size/RATIO; }

	public int getLeading() { return font.getLeading()*size/RATIO; }

	public int charWidth(char ch) { 
		return font.charWidth(ch)*size/RATIO; 
	}

	public int charsWidth(char text[], int off, int len) {
		int s = 0;
		for (int i = Math.max(off, 0); i < off + len && i < text.length; i++) {
			s += font.charWidth(text[i]);
		}
		// Widths are summed before scaling to limit rounding loss, then len/8 is added; for
		// example, 16 chars totalling 7200 units at size 12 give 7200*12/960 + 2 = 92.
		return s*size/RATIO + len/8;
	}

	public int hashCode() {
		return font.hashCode() | (new Integer(size).hashCode());
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof UFontMetrics)) return false;
		if (font.equals(((UFontMetrics)o).font) &&
		    size == ((UFontMetrics)o).size){
			return true;
		}
		return false;
	}

	public UFontMetrics(Font f, UFontInterface font) {
		super(f);
		if (font == null || f == null) throw new NullPointerException("Font cannot be null");
		this.font = font;
		// The stored size is one above the point size, and every scaled metric uses it.
		this.size = f.getSize()+1;
	}

}
