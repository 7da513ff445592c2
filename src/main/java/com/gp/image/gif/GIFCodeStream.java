package com.gp.image.gif;

import java.io.IOException;
import java.io.OutputStream;

public class GIFCodeStream {

	protected OutputStream out;
	private byte[] buf;			//	next block
	private int index;			//	next byte to modify
	private int bitsLeft;		//	empty bits in buf[index]
	
	public GIFCodeStream(OutputStream out, int bufferSize) {
		this.out = out;
		buf = new byte[bufferSize];
		index = 0;
		bitsLeft = 8;
	}
	
	public GIFCodeStream(OutputStream out) {
		this(out, 255);
	}
	
	public void writeBlockHeader(int length) throws IOException {}

	/**
	 * Packs codes least-significant bit first; a 9-bit code written into an empty buffer puts bits
	 * 0-7 in buf[0] and bit 8 in bit 0 of buf[1].
	 */
	public void write(int code, int size) {
		int written = 0;
		do {
			if ((index == buf.length - 2 && bitsLeft == 0) || index >= buf.length - 1) 
				clear(buf.length - 1);
			if (size <= bitsLeft) {
				buf[index] |= (code & ((1 << size) - 1)) << (8 - bitsLeft);
				written += size;
				bitsLeft -= size;
				size = 0;
			} else {
				buf[index] |= (code & ((1 << bitsLeft) - 1)) << (8 - bitsLeft);
				written += bitsLeft;
				code >>= bitsLeft;
				size -= bitsLeft;
				// Bytes are filled with |=, so each new byte must start cleared.
				buf[++index] = 0;
				bitsLeft = 8;
			}
		} while (size != 0);	
	}
	
	//	writes the buffered bytes as a length-prefixed block and resets the buffer
	private void clear(int length) {
		try {
			out.write(length);
			out.write(buf, 0, length);
		} catch (IOException e) {
		}
		buf[0] = 0;
		index = 0;
		bitsLeft = 8;
	}
	
	/**	Writes the remaining buffered bytes to the output stream as a final block. */
	public void flush() {
		// A partly filled byte counts: index 3 with 5 bits free emits 4 bytes.
		int x = index + (bitsLeft == 8 ? 0 : 1);
		if (x > 0) clear(x);
	}
	
}
