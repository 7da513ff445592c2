package com.gp.image.jpg;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the bits of a JPEG scan, most significant first, with a 0x00 stuffed after every 0xFF
 * byte.
 */
public class JPGHuffmanStream {

	private final OutputStream out;
	private int buffer;
	private int count;

	public JPGHuffmanStream(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes the low length bits of code.
	 */
	public void write(int code, int length) throws IOException {
		for (int i = length - 1; i >= 0; i--) {
			buffer = (buffer << 1) | ((code >> i) & 1);
			if (++count == 8) emit();
		}
	}

	/**
	 * Pads the last byte with 1-bits and writes it; the stream stays open.
	 */
	public void flush() throws IOException {
		if (count > 0) write(0xFF, 8 - count);
		out.flush();
	}

	private void emit() throws IOException {
		out.write(buffer);
		if (buffer == 0xFF) out.write(0);
		buffer = 0;
		count = 0;
	}
}
