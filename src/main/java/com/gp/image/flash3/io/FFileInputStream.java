/*
 * Reads a file through a read-only RandomAccessFile, so callers can seek and fetch a byte range at
 * any offset as well as read in sequence.
 */
package com.gp.image.flash3.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class FFileInputStream extends InputStream {
	private final RandomAccessFile raf;

	public void close() throws IOException {
		raf.close();
	}

	public FFileInputStream(File file) throws IOException {
		raf = new RandomAccessFile(file, "r");
	}

	public byte[] read(int off, int len) throws IOException {
	  	byte[] b = new byte[len];
		raf.seek(off);
		// One read may fill fewer than len bytes, and the rest of the array then stays zero.
		raf.read(b);
		return b;
	}
	
	public int read() throws IOException {
		return raf.read();
	}
	
	public int read(byte b[], int off, int len) throws IOException {
		return raf.read(b, off, len);
	}
  
	public void seek(long pos) throws IOException {
		raf.seek(pos);
	}
  
	public long skip(long n) throws IOException {
		// The count is cast to int, and skipBytes stops early at end of file, returning the number
		// actually passed.
		return raf.skipBytes((int) n);
	}
}
