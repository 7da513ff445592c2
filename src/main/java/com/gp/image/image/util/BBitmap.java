package com.gp.image.image.util;

import com.gp.image.image.BImage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A rasterized glyph scaled to its display size: one coverage value (0..255) per pixel, blended
 * into an image in the image's current colour.
 */
public final class BBitmap {

	private final int width, height;
	private final byte[] alpha;

	/**
	 * Scales the glyph to w x h; each pixel takes the share of set glyph pixels in its part of the
	 * glyph.
	 */
	public BBitmap(BRasterGlyph g, int w, int h) {
		width = w;
		height = h;
		alpha = new byte[w * h];
		for (int ty = 0; ty < h; ty++) {
			int y0 = ty * g.height / h, y1 = Math.max(y0 + 1, (ty + 1) * g.height / h);
			for (int tx = 0; tx < w; tx++) {
				int x0 = tx * g.width / w, x1 = Math.max(x0 + 1, (tx + 1) * g.width / w);
				int sum = 0;
				for (int y = y0; y < y1 && y < g.height; y++)
					for (int x = x0; x < x1 && x < g.width; x++)
						sum += g.mem[x + y * g.width] != 0 ? 1 : 0;
				alpha[tx + ty * w] = (byte)(255 * sum / ((x1 - x0) * (y1 - y0)));
			}
		}
	}

	BBitmap(DataInput in) throws IOException {
		width = in.readUnsignedShort();
		height = in.readUnsignedShort();
		alpha = new byte[width * height];
		in.readFully(alpha);
	}

	void writeTo(DataOutput out) throws IOException {
		out.writeShort(width);
		out.writeShort(height);
		out.write(alpha);
	}

	/**
	 * Blends the glyph in at (x, y). The NEGX, NEGY and ROT flags mirror and turn it as
	 * BImage.drawImageSource does; pixels outside the image are left out.
	 */
	public void drawOnAt(BImage image, int x, int y, int flags) {
		BMask mask = new BMask(image);
		boolean rot = (flags & BImage.ROT) != 0, negx = (flags & BImage.NEGX) != 0, negy = (flags & BImage.NEGY) != 0;
		for (int sy = 0; sy < height; sy++) {
			for (int sx = 0; sx < width; sx++) {
				int a = alpha[sx + sy * width];
				if (a == 0) continue;
				int px = x + (rot ? (negx ? height - 1 - sy : sy) : (negx ? width - 1 - sx : sx));
				int py = y + (rot ? (negy ? width - 1 - sx : sx) : (negy ? height - 1 - sy : sy));
				if (px >= 0 && px < image.width && py >= 0 && py < image.height)
					mask.apply(a, px + py * image.width);
			}
		}
	}
}
