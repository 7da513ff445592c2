/*
 * Wraps another stream and serves single-byte reads, block reads and skips from a 512-byte buffer
 * that is refilled on demand. The field len holds how many bytes the last refill produced, or -1
 * once the wrapped stream reports end of data. After that, every read returns -1, skip returns 0,
 * and fillbytes no longer calls the wrapped stream.
 */
package com.gp.image.flash3.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream reading through a 512-byte buffer
 */
public final class FBufferedInputStream extends InputStream {
	private final byte[] bytes;
	private int pos = 0;
	private int len = 0;
	private final InputStream is;


	public void close() throws IOException {
		is.close();
	}

	public FBufferedInputStream(InputStream is) {
		this.bytes = new byte[512];
		this.is = is;
	}

	public int read() throws IOException {
		while (len != -1 && pos >= len)fillbytes();
		if(len == -1)return -1;
		return bytes[pos++] & 0xFF;
	}

	public int read(byte b[], int off, int len) throws IOException {
		while (this.len != -1 && pos == this.len)fillbytes();
		if(this.len == -1)return -1;
		int n = 0;
		while (n < len) {
			if (pos == this.len)fillbytes();
			// When data ends partway through a request, the bytes copied so far are returned
			// instead of -1.
			if(this.len == -1)break;
			// Copies whatever is buffered, up to what is still wanted: a request for 1000 bytes
			// with 300 buffered copies 300, then refills.
			int delta = Math.min(this.len - pos, len - n);
			System.arraycopy(bytes, pos, b, off + n, delta);
			pos += delta;
			n += delta;
		}
		return n;
	}
	
	private void fillbytes() throws IOException {
		if (len != -1) {
			this.len = is.read(bytes);
			pos = 0;
		}
	}

	public long skip(long n) throws IOException {
		if(len == -1)return 0;
		// Buffered bytes are skipped first, and the wrapped stream is asked for the rest only when
		// the buffer can't cover n.
		int len = this.len - pos;
		this.pos += Math.min(len, n);
		if(n <= len)return n;
		return len+is.skip(n - len);
	}
	
}
