package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FInputStream;
import com.gp.image.flash3.io.FOutputStream;

import java.io.IOException;

/**
*
*  FLASH Coordinate Matrix.
*
*  A Matrix contains the scale and skew for X and Y, plus the translation for X and Y.
*  The scale and skew are defined as 16.16 fixed point (hence the 65536 constant).
*  The translation is in 20th of a pixel.
*
**/
public class FMatrix {

	/**
	 * Identity matrix: scale 65536 (1.0 in 16.16), no skew, no translation. toString prints "NULL"
	 * for any matrix equal to it.
	 */
	public static final FMatrix NULL = new FMatrix();

	// Rotation by 90 degrees, expressed through the skew values.
	public static final FMatrix RTTD = new FMatrix (0, 0, -65536, 65536, 0, 0);

	/**
	 * These defaults make a new matrix the identity. read and write treat 65536 and 0 as "absent".
	 */
	private int scaleX = 65536;
	private int scaleY = 65536;
	private int skew0 = 0;
	private int skew1 = 0;
	private int translateX = 0;
	private int translateY = 0;
	
	/**
	 * Private, so it is used only to build NULL with the default field values.
	 */
	private FMatrix () {
	}
	
	public FMatrix (FInputStream in) throws IOException {
		read (in);
	}
	
	/**
	* Creates a new FMatrix with the given scale, skew and translation values.
	**/
	public FMatrix (int scaleX, int scaleY, int skew0, int skew1, int translateX, int translateY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.skew0 = skew0;
		this.skew1 = skew1;
		this.translateX = translateX;
		this.translateY = translateY;
	}
	
	/**
	 * Combines only the six fields that equals compares, so equal matrices always hash alike.
	 */
	public int hashCode () {
		return new Integer (scaleX).hashCode () |
			new Integer (scaleY).hashCode () |
			new Integer (skew0).hashCode () |
			new Integer (skew1).hashCode () |
			new Integer (translateX).hashCode () |
			new Integer (translateY).hashCode ();
	}
	
	/**
	* Reads this FMatrix from the given input stream.
	**/
	public void read (FInputStream in) throws IOException {
		// The matrix is a bit-packed record. Syncing before and after keeps it starting and ending
		// on byte boundaries, as write does with flush.
		in.sync ();
	
		int n;
		
		// Scale block: a presence bit, then a 5-bit width n, then two n-bit values. If the block
		// is absent or n is 0, both scales fall back to 65536.
		n = in.readUBits (1) != 0 ? (int) in.readUBits (5) : 0;
		scaleX = (n > 0 ? in.readSBits (n) : 65536);
		scaleY = (n > 0 ? in.readSBits (n) : 65536);
	
		// Skew uses the same layout, defaulting to 0.
		n = in.readUBits (1) != 0 ? (int) in.readUBits (5) : 0;
		skew0 = (n > 0 ? in.readSBits (n) : 0);
		skew1 = (n > 0 ? in.readSBits (n) : 0);
	
		// Translation has no presence bit. The 5-bit width is always present, and width 0 means
		// both values are 0.
		n = (int) in.readUBits (5);
		translateX = (n > 0 ? in.readSBits (n) : 0);
		translateY = (n > 0 ? in.readSBits (n) : 0);
	
		in.sync ();
	}
	
	/**
	* Writes this FMatrix to the given output stream.
	**/
	public void write (FOutputStream out) throws IOException {
		// Flushes on both sides so the record starts and ends byte-aligned, as read expects.
		out.flush ();
		// A block is left out only when both of its values equal the defaults read falls back to.
		write (out, scaleX, scaleY, !(scaleX == 65536 && scaleY == 65536));
		write (out, skew0, skew1, !(skew0 == 0 && skew1 == 0));
		// A zero width alone encodes a zero translation in 5 bits.
		if (translateX == 0 && translateY == 0) {
			out.writeUBits (0, 5);
		}
		else {
			out.writePair (translateX, translateY);
		}
		out.flush ();
	}
	
	/**
	 * Writes a presence bit, followed by the pair only when it is defined.
	 */
	private static void write (FOutputStream os, int x, int y, boolean defined) throws IOException {
		if (defined) {
			os.writeUBits (1, 1);
			os.writePair (x, y);
		}
		else {
			os.writeUBits (0, 1);
		}
	}
	
	/**
	 * Format "sx,sy|k0,k1|tx,ty", e.g. "32768,32768|0,0|20,40".
	 */
	public String toString () {
		if (equals (NULL)) {
			return "NULL";
		}
		else {
			return new StringBuffer ()
				.append (scaleX)
				.append (',')
				.append (scaleY)
				.append ('|')
				.append (skew0)
				.append (',')
				.append (skew1)
				.append ('|')
				.append (translateX)
				.append (',')
				.append (translateY)
				.toString ();
		}
	}

	public boolean equals (Object obj) {

		if (obj == this) {

			return true;

		}
		else if (obj == null) {

			return false;

		}
		else if (!(obj instanceof FMatrix)) {

			return false;

		}
		else {

			FMatrix fmatrix = (FMatrix) obj;

			if (
				this == fmatrix ||
				fmatrix != null &&
					fmatrix.scaleX == scaleX &&
					fmatrix.scaleY == scaleY &&
					fmatrix.skew0 == skew0 &&
					fmatrix.skew1 == skew1 &&
					fmatrix.translateX == translateX &&
					fmatrix.translateY == translateY
			) {
				
				return true;
				
			}
			else {
				
				return false;
				
			}
				
		}
		
	}
	
}
