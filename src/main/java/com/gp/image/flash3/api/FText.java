/*
 * Collects text as an ordered list of style records and glyph records, then encodes them in done.
 * The setters share one lazily created style record that text() closes, so settings made between
 * two text() calls form one record ahead of the next glyphs. done makes two passes: one to size
 * the fields, one to write, ending with a zero byte.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FOutputStream;

import java.awt.Color;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class FText extends FElement {

	private Vector records = new Vector ();
	private FTextStyle style = null;
	private FFontMetrics fm;
	public FMatrix matrix;
	
	public void setX (int x) {
		getStyle ().x = new Integer (x);
	}

	public void setColor (Color color) {
		getStyle ().c = color;
	}
	
	private FTextStyle getStyle () {
		if (style == null) {
			records.addElement (style = new FTextStyle ());
		}
		
		return style;
	}
	
	public void setFont (FFontMetrics font) {
		// Repeating the current font adds nothing.
		if (!font.equals (fm)) {
			getStyle ().f = font;
			fm = font;
		}
	}
	
	/**
	*  Do _not_ call this method manually.
	*/
	public void done () throws IOException {
		int maxGlyph = 0;
		int maxAdvance = 0;
		
		// The largest glyph index and advance fix the bit widths of every entry.
		for (Enumeration it = records.elements (); it.hasMoreElements (); ) {
			Object obj = it.nextElement ();
			if (obj instanceof FTextRecord) {
				FTextRecord rec = (FTextRecord) obj;
				for (int i = 0; i < rec.glyphs.length; i++) {
					maxGlyph = Math.max (maxGlyph, rec.glyphs[i]);
					maxAdvance = Math.max (maxAdvance, rec.advances[i]);
				}
			}
			else {
				style = (FTextStyle) obj;
			}
		}

		int glyphBits = FOutputStream.getUnsignedBitSize (maxGlyph);
		int advanceBits = FOutputStream.getSignedBitSize (maxAdvance);

		os.writeUI8 (glyphBits);
		os.writeUI8 (advanceBits);
		
		for (Enumeration it = records.elements (); it.hasMoreElements (); ) {
			Object obj = it.nextElement ();
			
			if (obj instanceof FTextStyle) {
				((FTextStyle) obj).writeTo (os);
			}
			else {
				FTextRecord rec = (FTextRecord) obj;

				os.writeUI8 (rec.glyphs.length); // Number of GLYPHENTRYs.

				for (int i = 0; i < rec.glyphs.length; i++) {
					os.writeUBits (rec.glyphs[i], glyphBits);
					os.writeSBits (rec.advances[i], advanceBits);
				}
			}
		}

		os.writeUI8 (0); // End-of-TEXTRECORDS

		super.done ();
	}
	
	public void text (String string) {
		// Glyphs resolve through the last font set, so setFont must come first.
		records.addElement (fm.resolve (string));
		style = null;
	}

	public void setY (int y) {
		getStyle ().y = new Integer (y);
	}
	
	public void init (int characterId, FRectangle bounds, FMatrix matrix) throws IOException {
		super.init (characterId, bounds);
		// The matrix goes into the buffer right after the base init, ahead of all text data.
		matrix.write (os);
		
		style = null;
		fm = null;
		records.removeAllElements ();
		
		this.matrix = matrix;
	}
	
}
