/*
 * Encodes data as little-endian integers and bit-packed fields. Bit fields pile up in thisbyte,
 * with bitsleft counting its free low bits. Every byte-aligned write first calls flush, which pads
 * the partial byte with zeros and emits it. count tracks bytes handed to the wrapped stream,
 * including flushed partial bytes, and getLength and setLength expose it. writeHead emits the
 * signature, version, length, a frame rectangle scaled by 20, the rate and the frame count, and
 * open calls it with fixed values.
 */
package com.gp.image.flash3.io;

import com.gp.image.flash3.api.FRectangle;
import com.gp.image.font.UOutputStreamInterface;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bit-level SWF OutputStream 
 */
public abstract class FOutputStream implements UOutputStreamInterface {

	protected OutputStream out;
	protected long count = 0L;

	protected int thisbyte;
	protected int bitsleft;
	private	String filename = null;
	
	/**
	 * A negative value keeps its low bits and gets bit length-1 set, and writeUBits keeps only the
	 * low length bits, so -3 in 4 bits goes out as 1101.
	 */
	public void writeSBits(int val, int length) throws IOException {
		writeUBits((val >= 0) ? val : ((val&0x7FFFFFFFl) | 
			(1l<<(length-1))), length);
	}
	
	public void close() throws IOException {
		flush();
		out.close();		
	}
		
	public void writeUI16OR8(int i, boolean isUI16) throws IOException {
		if(isUI16) {
			writeUI16(i);
		}else {
			writeUI8(i);
		}
	}
	
	/**
	 * A positive value needs its unsigned size plus a sign bit, so 5 gives 4 and 0 gives 1. A
	 * negative value is scanned down from bit 30 for its first zero bit: -3 finds it at bit 1, and
	 * the nonzero low bits give 3. A value of -1 gives 2.
	 */
	public static int getSignedBitSize(int value) {
		int ret = 31;
		if(value < 0) {
			long mask = 0x40000000;
			for(;;) {
				if((value & mask) == 0) {													
					if(((value) & ((1<<ret)-1)) == 0) {
						return ret+2;
					}					
					return ret+1;
				}
				mask >>= 1;
				ret--;
				if(ret <= 0)break;
			}
			return 2;
		}
		return getUnsignedBitSize(value)+1;
	}
	
	/**
	 * Returns the position of the highest set bit among the low 32, so 5 gives 3 and 0 gives 0.
	 */
	public static int getUnsignedBitSize(long value) {
		long mask = 0x80000000l;
		int ret = 32;
		for(;;) {
			if((value & mask) != 0)return ret; 
			mask >>= 1;
			ret--;
			if(ret <= 0)break;
		}
		return 0;
	}
	
	public void open(int width, int height) throws IOException {
		writeHead(3, 0, width, height, 12, 1);
	}
	
	public void writeFloat(float val) throws IOException {
		writeSI32(Float.floatToIntBits(val));
	}

	/**
	 * bitsleft 8 means no bits are pending.
	 */
	FOutputStream(OutputStream out) {
		this.out = out;
		thisbyte = 0;
		bitsleft = 8;
	}
	
	public void writeHead(int version, long fileLength, int width, int height, int rate /* fps */, int count) throws IOException {
		write("FWS".getBytes());
		writeUI8(version);
		writeUI32(fileLength);

		// For a 550 by 400 frame, the values 11000 and 8000 need 15 and 14 bits; with the floor of
		// 15, the field is 15 bits wide.
		int bit = getSignedBitSize(width*20);
		bit = Math.max(15, bit);
		int bit2 = getSignedBitSize(height*20);
		bit = Math.max(bit, bit2);
		writeUBits(bit, 5);
		writeSBits(0, bit);
		writeSBits(width*20, bit);
		writeSBits(0, bit);
		writeSBits(height*20, bit);
		flush();
			
		// The rate is shifted into the high byte, so 12 becomes 0x0C00 and is written as 00 0C.
		writeUI16(rate << 8);
		writeUI16(count);
		
	}
	
	public void writeUI16(int val) throws IOException {
		flush();

		out.write(val & 0xFF);
		// out.write keeps only the low 8 bits, so bits above 16 are dropped.
		out.write(val >> 8);
		count += 2;
	}

	public void writeUI32OR16(int i, boolean isUI32) throws IOException {
		if(isUI32) {
			writeUI32(i);
		}else {
			writeUI16(i);
		}
	}
	
	/**
	 * Reverses each half of the big-endian DataOutputStream encoding, the same order
	 * FInputStream.readDouble undoes.
	 */
	public void writeDouble(double i) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bout);
		os.writeDouble(i);
		os.flush();
		byte[] bytes = bout.toByteArray();
		byte[] d = new byte[8];
		d[0] = bytes[3];
		d[1] = bytes[2];
		d[2] = bytes[1];
		d[3] = bytes[0];
		d[4] = bytes[7];
		d[5] = bytes[6];
		d[6] = bytes[5];
		d[7] = bytes[4];
		write(d);
	}
	
	/**
	 * Both values share one width, the larger of their signed sizes, given in a 5-bit prefix; no
	 * flush happens before or after.
	 */
	public void writePair(int x, int y) throws IOException {		
		int bit = Math.max(getSignedBitSize(x), getSignedBitSize(y));
		writeUBits(bit, 5);
		writeSBits(x, bit);
		writeSBits(y, bit);
	}
	
	/**
	 * The wire order is minX, maxX, minY, maxY, which FInputStream.readRect reads back; flushing
	 * on both sides keeps the rectangle byte-aligned.
	 */
	public void writeRect(FRectangle rect) throws IOException {
		int bit = 0;
		bit = Math.max(bit, getSignedBitSize(rect.minX));
		bit = Math.max(bit, getSignedBitSize(rect.minY));
		bit = Math.max(bit, getSignedBitSize(rect.maxX));
		bit = Math.max(bit, getSignedBitSize(rect.maxY));
		flush();
		writeUBits(bit /* nBits */, 5);
		writeSBits(rect.minX, bit);
		writeSBits(rect.maxX, bit);
		writeSBits(rect.minY, bit);
		writeSBits(rect.maxY, bit);
		flush();		
	}
	
	public void writeSI32(int val) throws IOException {
		flush();

		out.write(val & 0xFF);
		out.write((val >> 8) & 0xFF);
		out.write((val >> 16) & 0xFF);
		out.write((val >> 24) & 0xFF);
		count += 4;
	}
	
	public void writeUI8(int val) throws IOException {
		flush();

		out.write(val);
		count += 1;
	}
	
	public void write(byte[] b) throws IOException {
		flush();
		if (b != null && b.length > 0) {
			out.write(b);
			count += b.length;
		}
	}	
	
	public void write(byte[] b, int off, int len) throws IOException {
		flush();
		if (b != null && len > 0) {
			out.write(b, off, len);
			count += len;
		}
	}
	
	public void writeColor(Color color) throws IOException {
		writeUI8(color.getRed());
		writeUI8(color.getGreen());
		writeUI8(color.getBlue());
	}

	public void writeUBits(long val, int bits) throws IOException {
		int b;
		while (bits != 0) {
			// Fields fill each byte from its high end: writing 10110 then 01101 into an empty byte
			// emits 10110011 and leaves 01 pending at the top of the next byte.
			b = (int) (val << (32-bits) >> (32-bitsleft));
			b &= (1 << bitsleft) - 1;
			thisbyte |= b;
			if (bits >= bitsleft) {
				out.write(thisbyte);
				count += 1;
				bits -= bitsleft;
				thisbyte = 0;
				bitsleft = 8;
			} else {
				bitsleft -= bits;
				bits = 0;
			}
		}
	}
	
	public void flush() throws IOException {
		// With nothing pending, no byte is written, so repeated flushes add nothing.
		if (bitsleft == 8)return;
		out.write(thisbyte);
		thisbyte = 0;
		bitsleft = 8;
		count += 1;
	}

	public void writeUI32(long val) throws IOException {
		flush();

		out.write((int)(val & 0xFF));
		out.write((int)(val >> 8));
		out.write((int)(val >> 16));
		out.write((int)(val >> 24));
		
		count += 4;
	}
	
	public long getLength() {
		return count;
	}
	
	public void setLength(long value) {
		this.count = value;
	}
	
	public void writeString(String str) throws IOException {
		// Uses the platform default charset and appends a zero terminator; null writes just the
		// terminator.
		byte[] b = (str == null) ? new byte[0] : str.getBytes();
		flush();
		out.write(b);
		out.write(0);
		count += (b.length + 1);
	}
	
	public void writeSI16(short val) throws IOException {
		flush();

		out.write(val & 0xFF);
		// The shift of a negative short sign-extends, but out.write keeps the low 8 bits, so -2
		// goes out as FE FF.
		out.write(val >> 8);
		count += 2;
	}	
}
