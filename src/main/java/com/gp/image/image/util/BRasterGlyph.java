/*
 * Holds a glyph bitmap with one byte per pixel and a bounding box, and turns it into AWT images.
 * getSource sends the buffer through a two-entry colour model, where byte 0 is transparent and
 * byte 1 takes the given colour, optionally through an area-averaging scaler; drawOnAt and
 * getImage hand that producer to BGraphics. writeTo and the stream constructor save and reload the
 * bitmap and must agree on field order. diff compares two bitmaps pixel by pixel, and
 * copyCompressed downsamples one.
 */
package com.gp.image.image.util;

import com.gp.image.image.BGraphics;
import com.gp.image.image.BImage;

import java.awt.Color;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BRasterGlyph {

	/**
	 * Bounding box in pixels; diff treats minX and minY as inclusive and maxX and maxY as
	 * exclusive.
	 */
	public int minX, minY;

	public int maxX, maxY;

	public int width, height;
	/**
	 * Row-major pixels, one byte each, at index y * width + x; the sizing constructor allocates
	 * width * height of them.
	 */
	public byte[] mem;

	public ImageProducer getSource(int width, int height, int rgb) {
		// Wraps the unscaled producer in an area-averaging filter, so the consumer receives a
		// width × height image blended from the source pixels.
		return new FilteredImageSource(getSource(rgb), new AreaAveragingScaleFilter(width, height));
	}

	/**
	 * Returns -1 when the sizes or any bound differ, otherwise the count of unequal bytes inside
	 * the box; two equal-box glyphs with three differing pixels give 3.
	 */
	public int diff(BRasterGlyph gr) {

		if (width != gr.width) {
			return -1;
		}

		if (height != gr.height) {
			return -1;
		}

		if (minX != gr.minX) {
			return -1;
		}

		if (maxX != gr.maxX) {
			return -1;
		}

		if (minY != gr.minY) {
			return -1;
		}

		if (maxY != gr.maxY) {
			return -1;
		}

		int d = 0;

		// i is the offset of row y, so x runs over absolute indices from minX + i up to, not
		// including, maxX + i.
		for (int y = minY, i = y * width; y < maxY; y++, i += width) {


			for (int x = minX + i, lim = maxX + i; x < lim; x++) {
				if (mem[x] != gr.mem[x]) {
					d++;
				}

			}
		}
		return d;

	}

	/**
	 * Layout: width, height, minX, maxX, minY, maxY as two little-endian bytes each, then the
	 * width * height pixel bytes; the stream constructor reads the same order.
	 */
	public void writeTo(OutputStream stream) throws IOException {
		writeUInt(stream, width);
		writeUInt(stream, height);

		writeUInt(stream, minX);
		writeUInt(stream, maxX);

		writeUInt(stream, minY);
		writeUInt(stream, maxY);

		stream.write(mem);
	}

	public BRasterGlyph(int width, int height) {

		this.width = width;
		this.height = height;

		mem = new byte[width * height];
	}

	public BRasterGlyph() {
	}

	public void drawOnAt(BGraphics g, int x, int y, int width, int height, int position) {
		g.drawImage(getSource(width, height, g.getImage().getPixelColor()), x, y, position);
	}

	public void drawOnAt(BGraphics g, int x, int y, int position) {
		g.drawImage(getSource(g.getImage().getPixelColor()), x, y, position);
	}

	public BRasterGlyph(InputStream stream) throws IOException {
		// Java evaluates arguments left to right, so the first value read becomes the width and
		// the second the height, matching writeTo.
		this(readUInt(stream), readUInt(stream));

		minX = readUInt(stream);
		maxX = readUInt(stream);

		minY = readUInt(stream);
		maxY = readUInt(stream);

		stream.read(mem);

	}

	/**
	 * Only the low 16 bits survive: 300 is written as bytes 44 and 1, while 70000 comes back as
	 * 4464.
	 */
	static void writeUInt(OutputStream stream, int n) throws IOException {

		stream.write(n & 255);
		stream.write((n >> 8) & 255);

	}

	static int readUInt(InputStream stream) throws IOException {

		// The shift binds tighter than the OR and the left read runs first, so bytes 44 then 1
		// give 44 | 256 = 300.
		return stream.read() | stream.read() << 8;

	}

	/**
	 * Builds a glyph shrunk by 2^nbits in each direction that keeps the top-left pixel of each
	 * block; the mins round down and the maxes round up.
	 */
	public BRasterGlyph copyCompressed(int nbits) {

		BRasterGlyph vec = new BRasterGlyph(width >> nbits, height >> nbits);
		vec.minX = minX >> nbits;
		vec.minY = minY >> nbits;

		// Each pass adds one before halving an odd value, a per-bit ceiling: maxX 5 with nbits 2
		// goes 6 → 3, then 4 → 2, which is ceil(5 / 4).
		vec.maxX = maxX;
		for (int i = 0; i < nbits; i++) {
			if ((vec.maxX & 1) != 0) {
				vec.maxX++;
			}
			vec.maxX >>= 1;
		}

		vec.maxY = maxY;
		for (int i = 0; i < nbits; i++) {
			if ((vec.maxY & 1) != 0) {
				vec.maxY++;
			}
			vec.maxY >>= 1;
		}

		// Destination row y reads source row y << nbits, whose offset is y * (width << nbits), so
		// idx advances by that stride.
		for (int y = 0, idx = 0, idx1 = 0; y < vec.height; y++, idx += width << nbits, idx1 += vec.width) {
			for (int x = 0; x < vec.width; x++) {
				vec.mem[idx1 + x] = mem[idx + (x << nbits)];
			}
		}

		return vec;
	}

	public BRasterGlyph copy() {
		BRasterGlyph vec = new BRasterGlyph(width, height);

		// The pixels go into a new array, so the copy and the original can change independently.
		System.arraycopy(mem, 0, vec.mem, 0, vec.mem.length);

		vec.minX = minX;
		vec.maxX = maxX;
		vec.minY = minY;
		vec.maxY = maxY;
		return vec;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Zeroes the first row, then doubles the zeroed prefix by copying mem onto itself; width 3
	 * with length 10 copies 3 bytes, then the last 4. A width of 0 leaves nothing to clear.
	 */
	public void clear() {
		int n = width;

		for (int i = 0; i < n; i++) {
			mem[i] = 0;
		}

		while (n > 0 && n << 1 <= mem.length) {
			System.arraycopy(mem, 0, mem, n, n);
			n <<= 1;
		}

		if (mem.length > n) {
			System.arraycopy(mem, 0, mem, n, mem.length - n);

		}

	}

	public BImage getImage(int width, int height) {
		BImage im = new BImage(width, height);

		BGraphics g = (BGraphics) im.getGraphics();

		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);

		// The glyph is drawn over a white background; drawOnAt takes its colour from the image's
		// getPixelColor.
		g.setColor(Color.black);
		drawOnAt(g, 0, 0, width, height, 0);
		return im;
	}

	/**
	 * One-bit palette of two entries with index 0 transparent; index 1 takes the red, green and
	 * blue bytes of rgb, and index 0 stays black.
	 */
	public ColorModel getColorModel(int rgb) {
		byte[] r = new byte[2];
		byte[] g = new byte[2];
		byte[] b = new byte[2];

		r[1] = (byte) ((rgb >> 16) & 255);
		g[1] = (byte) ((rgb >> 8) & 255);
		b[1] = (byte) (rgb & 255);
		return new IndexColorModel(1, 2, r, g, b, 0);
	}

	public int getWidth() {
		return width;
	}

	public ImageProducer getSource(final int _rgb_) {
		return new ImageProducer() {

			public void addConsumer(ImageConsumer ic) {
			}

			public void removeConsumer(ImageConsumer ic) {
			}

			public boolean isConsumer(ImageConsumer ic) {
				return true;
			}

			// Sends the whole buffer in one setPixels call with scan width equal to width, then
			// reports a static image; addConsumer keeps nothing, so only the consumer passed here
			// gets pixels.
			public void startProduction(ImageConsumer ic) {
				ic.setDimensions(width, height);

				ic.setPixels(0, 0, width, height, getColorModel(_rgb_), mem, 0, width);
				ic.imageComplete(ImageConsumer.STATICIMAGEDONE);

			}

			public void requestTopDownLeftRightResend(ImageConsumer ic) {
			}

		};
	}

}
