/*
 * Decodes little-endian integers, colors, zero-terminated strings, doubles and bit-packed fields
 * from a wrapped stream. Bit reads keep a partly used byte in thisbyte and bitsleft. The integer,
 * string and skip reads call sync first, which drops those unread bits, so a bit field always ends
 * at a byte boundary once one of them follows. position counts the bytes consumed, and setPosition
 * lets callers rebase it.
 */
package com.gp.image.flash3.io;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class FInputStream {
	
	protected InputStream is;
	protected long bytesRead = 0;
	protected int position = 0;
	
	protected int thisbyte = 0;
	protected int bitsleft = 0;
	
	/**
	 * The result is sign-extended by testing bit len-1. For len 4 and raw bits 1100, the mask is
	 * ...11111000, bit 3 is set, and the result becomes -4.
	 */
	public int readSBits(int len) throws IOException {
		long bits = readUBits(len);
		long mask = 0xFFFFFFFFFFFFFFFFl; 
		// extend the sign
		for(;;) {
		  	mask <<= (len - 1);
		  	if (bits == -1)break; 
			// test if the sign bit is set
			if ((bits & mask) != 0) bits |= mask;
		  	break;
		}
		return (int)bits;
	}
	
	public void close() throws IOException {
		is.close();
	}

	public float readFloat() throws IOException {
		// The raw IEEE bits are read as a little-endian 32-bit value.
		return Float.intBitsToFloat(readSI32());
	}
	
	public Color readRGBA() throws IOException {
		// Java evaluates arguments left to right, so the bytes are taken as red, green, then blue.
		Color color = new Color(readUI8(), readUI8(), readUI8());
		// alpha is read and ignored
		readUI8();
		return color;
	}

	public void sync() {
		thisbyte = 0;
		bitsleft = 0;
	}

	public FInputStream(InputStream is) {
		this.is = is;
	}
	
	/**
	 * An end of stream is retried up to 10 times with a 500 ms pause each, then an IOException is
	 * thrown; a len of 0 returns an empty array.
	 */
	public byte[] read(int len) throws IOException {

		byte[] ret = new byte[len];	
		int useInternals = 10;
		if(len > 0) {
		int n = 0;
		while (len > n) {
			int z = is.read(ret, n, len - n);
			if (z != -1) {n += z;continue;}
			if(useInternals-- > 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
				}
				continue;
			}else {
				throw new IOException("Unexpected end of file");
			}
		}
		}
		position += len;	
		return ret;
	}	
	
	public int readUI16() throws IOException {
		sync();
		position += 2;
		// The low byte comes first, so the bytes 34 12 give 0x1234.
		int ret = is.read() | (is.read() << 8);
		return ret;
	}
	
	/**
	 * Each 4-byte half is reversed while the halves keep their order, then the eight bytes are
	 * decoded as a big-endian double.
	 */
	public double readDouble() throws IOException {
		byte[] bytes = read(8);
		byte[] d = new byte[8];
		d[0] = bytes[3];
		d[1] = bytes[2];
		d[2] = bytes[1];
		d[3] = bytes[0];
		d[4] = bytes[7];
		d[5] = bytes[6];
		d[6] = bytes[5];
		d[7] = bytes[4];
		return new DataInputStream(new ByteArrayInputStream(d)).readDouble();
		
	}
	
	public byte[] readStringZB() throws IOException {
		sync();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Reading stops at a zero byte or at end of stream; the terminator is not stored but is
		// counted in position.
		for(int i; (i = is.read()) > 0;)os.write(i);
		byte[] bytes = os.toByteArray();
		position += (bytes.length+1);
		return bytes;
	}
	
	public Rectangle readRect() throws IOException {
		// A 5-bit width comes first, then four signed fields in the order xMin, xMax, yMin, yMax;
		// sync then drops the padding.
		int nbits = (int)readUBits(5);
		int xMin = readSBits(nbits);
		int xMax = readSBits(nbits);
		int yMin = readSBits(nbits);
		int yMax = readSBits(nbits);
		sync();
		return new Rectangle(xMin, yMin, xMax-xMin, yMax-yMin);
	}
	
	public int readSI32() throws IOException {
		sync();
		position += 4;
		int ret = is.read() | (is.read() << 8) | (is.read() << 16) |
			(is.read() << 24);
		return ret;
	}
	
	public int readUI8() throws IOException {
		sync();
		position ++;
		return is.read();
	}
	
	/**
	 * thisbyte keeps only its unread low bits, and bitsleft is their count. A length of 0 consumes
	 * nothing; reading past the end of the data throws.
	 */
	public long readUBits(int length) throws IOException {
		if(length == 0)return 0;
		long ret = 0;
		if(bitsleft == 0) {
			if((thisbyte = is.read()) == -1) throw new EOFException();
			position++;
			bitsleft = 8;
		}
  		// Example: with 3 bits 101 left and length 5, the loop stores 10100 and loads a byte such
  		// as 11000000, whose top 2 bits are then added, giving 10111.
  		while (length > bitsleft) {
			ret |= (thisbyte << (length-bitsleft));
			length -= bitsleft;
			if((thisbyte = is.read()) == -1) throw new EOFException();
			position++;
			bitsleft = 8;
		}
		ret |= (thisbyte >> (bitsleft-length));
		bitsleft -= length;
		// Clears the bits just returned, so the next call's OR sees only unread ones.
		thisbyte &= 0xff >> (8-bitsleft);
		return ret;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * position grows by the full request even when the stream ends early.
	 */
	public void skip(long bytes) throws IOException {
		sync();
		// skip may pass over fewer bytes than asked; a stream that skips none is read instead.
		for (long left = bytes; left > 0;) {
			long n = is.skip(left);
			if (n <= 0 && is.read() == -1) break;
			left -= Math.max(n, 1);
		}
		position += bytes;
	}
	
	public Color readRGB() throws IOException {
		return new Color(readUI8(), readUI8(), readUI8());
	}
	
	public long readUI32() throws IOException {
		// Masking gives the unsigned range, so the bytes FF FF FF FF give 4294967295 instead of
		// -1.
		return readSI32() & 0xFFFFFFFFL;
	}
		
	public short readSI16() throws IOException {
		// The cast truncates to 16 bits and reinterprets them, so 0xFFFF becomes -1.
		return (short)readUI16();
	}	
}
