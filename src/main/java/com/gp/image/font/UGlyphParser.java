/*
 * Decodes a glyph's packed shape bit stream and reports each record to subclass callbacks.
 * Style-change records become move, straight edges become line, vline or hline, and curved edges
 * become curve. Reading stops at a style-change record whose flags are all zero.
 */
package com.gp.image.font;

import com.gp.image.flash3.io.FInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A low level translator that reports low level glyph shapes events.
 **/
public abstract class UGlyphParser {

	public abstract void move(int x, int y);
	public abstract void curve(int cx, int cy, int tx, int ty);
	public abstract void line(int x, int y);
	public abstract void vline(int y);
	public abstract void hline(int x);

	public void load(char c, byte[] bytes) throws IOException {
		FInputStream in = new FInputStream(new ByteArrayInputStream(bytes));
		int nf = (int)in.readUBits(4);
		int nl = (int)in.readUBits(4);
		while (true) {
			if (in.readUBits(1)==0) {
				int nt = (int)in.readUBits(5);
				// Five zero flag bits mark the end of the shape.
				if (nt == 0) return;
				int p = -1;
				if ((nt & 1) != 0) {
					p = (int)in.readUBits(5);
				}
				// The deltas stay 0 unless the move flag supplies a bit width, so a style-only
				// record still reports move(0, 0).
				int dx = 0;
				if (p > 0) {
					dx = in.readSBits(p);
				}
				int dy = 0;
				if (p > 0) {
					dy = in.readSBits(p);
				}
				long fill0 = -1;
				if ((nt & 2) != 0) {
					fill0 = in.readUBits(nf);
				}
				long fill1 = -1;
				if ((nt & 4) != 0) {
					fill1 = in.readUBits(nf);
				}
				long line = -1;
				if ((nt & 8) != 0) {
					line = in.readUBits(nl);
				}
				// Glyph shapes must not define new styles; such a record aborts loading.
				if ((nt & 16) != 0) {
					StringBuffer buff = new StringBuffer();
					buff.append("Internal Error: New Styles encountered in the font\n").
					     append("Character: ").append(c).append('(').append(Integer.toString(c)).append(")\n");
					System.out.println(buff.toString());
					throw new RuntimeException(buff.toString());
				}
				// move
				move(dx, dy);
			} else {
				if (in.readUBits(1)==1) {
					// Edge coordinates use the encoded width plus 2 bits. A straight edge then
					// says whether both deltas follow or only a vertical or horizontal one.
					int nseg = (int)in.readUBits(4) + 2;
					if (in.readUBits(1)==1) {
						// line
						int dx = in.readSBits(nseg);
						int dy = in.readSBits(nseg);
						line(dx, dy);
					} else if (in.readUBits(1)==1) {
						// vertical line
						int dy = in.readSBits(nseg);
						vline(dy);
					} else {
						// horisontal line
						int dx = in.readSBits(nseg);
						hline(dx);
					}
				} else {
					// A curve gives the control-point delta, then the anchor delta, both in the
					// same bit width.
					int nseg = (int)in.readUBits(4) + 2;
					int dx1 = in.readSBits(nseg);
					int dy1 = in.readSBits(nseg);
					int dx2 = in.readSBits(nseg);
					int dy2 =in. readSBits(nseg);
					curve(dx1, dy1, dx2, dy2);
				}
			}
		}
	}

	private void dump(byte b) {
		int x = b;
		if (x < 0) x = 256 + x;
		if (x < 16) {
			System.out.print('0');
		}
		System.out.print(Integer.toHexString(x).toUpperCase());
	}

}
