package com.gp.image.gif;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Compresses 8-bit pixels with GIF's LZW into sub-blocks: root size 8, clear code 256, end code
 * 257, codes of 9 to 12 bits, and a clear code once the table holds 4096 codes. The minimum code
 * size byte before and the block terminator after are the caller's.
 */
public class GIFPixelWriter {

	private static final int CLEAR = 256, END = 257, MAXCODES = 4096;

	public static void writeTo(byte[] pixels, OutputStream os) throws IOException {
		GIFCodeStream out = new GIFCodeStream(os);
		// maps (prefix code << 8 | next pixel) to the code of that string
		Hashtable table = new Hashtable();
		int size = 9, next = END + 1;
		out.write(CLEAR, size);
		if (pixels.length > 0) {
			int prefix = pixels[0] & 0xFF;
			for (int i = 1; i < pixels.length; i++) {
				int pixel = pixels[i] & 0xFF;
				Integer key = new Integer((prefix << 8) | pixel);
				Integer code = (Integer)table.get(key);
				if (code != null) {
					prefix = code.intValue();
					continue;
				}
				out.write(prefix, size);
				// the decoder widens its codes once the table reaches the next power of two
				if (next >= (1 << size) && size < 12) size++;
				if (next < MAXCODES) {
					table.put(key, new Integer(next++));
				} else {
					out.write(CLEAR, size);
					table.clear();
					size = 9;
					next = END + 1;
				}
				prefix = pixel;
			}
			out.write(prefix, size);
			if (next >= (1 << size) && size < 12) size++;
		}
		out.write(END, size);
		out.flush();
	}
}
