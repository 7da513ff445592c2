/*
 * These are parallel arrays, one glyph index and advance per entry.
 */
package com.gp.image.flash3.api;

public class FTextRecord {
	final int[] glyphs, advances;
	
	public FTextRecord (int[] glyphs, int[] advances) {
		this.glyphs = glyphs;
		this.advances = advances;
	}
}
