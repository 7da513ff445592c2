/*
 * Writes one text style record: a flag byte with bit 7 set, and bits 3, 2, 1 and 0 marking font,
 * color, y and x. Those fields follow, with the font size ×20 last. Font plus x gives 0x89.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FOutputStream;

import java.awt.Color;
import java.io.IOException;

public class FTextStyle {
	FFontMetrics f;
	Color c;
	Integer x, y;

	public void writeTo (FOutputStream fos) throws IOException {
		int flags = 1 << 7;
		
		if (f != null) {
			flags |= 1 << 3;
		}

		if (c != null) {
			flags |= 1 << 2;
		}

		if (y != null) {
			flags |= 1 << 1;
		}

		if (x != null) {
			flags |= 1;
		}

		fos.writeUI8 (flags);

		if (f != null) {
			fos.writeUI16 (f.getId ());
		}
	
		if (c != null) {
			fos.writeColor (c);
		}
	
		if (x != null) {
			fos.writeSI16 (x.shortValue ());
		}
	
		if (y != null) {
			fos.writeSI16 (y.shortValue ());
		}
		
		if (f != null) {
			fos.writeUI16 (f.getSize () * 20);
		}
	}
}
