package com.gp.image.image.util;

/**
 * Fills a glyph by testing every pixel of its box: a pixel is set when it lies inside an odd
 * number of the glyph's shapes, so inner shapes cut holes, or on a shape's border, so that thin
 * strokes keep their pixels.
 */
final class BFillArea extends BFillGlyph {

	protected void init(BVectorGlyph g) {
		glyph = g;
	}

	protected void put(int x, int y) {
		mem[x + y] = 1;
	}

	protected void draw() {
		for (int n = 0; n < glyph.nshapes; n++)
			process(glyph, n);
	}

	protected void fill() {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int n = 0; n < glyph.nshapes; n++) {
			minX = Math.min(minX, glyph.boxes[n * 4]);
			minY = Math.min(minY, glyph.boxes[n * 4 + 1]);
			maxX = Math.max(maxX, glyph.boxes[n * 4 + 2]);
			maxY = Math.max(maxY, glyph.boxes[n * 4 + 3]);
		}
		minX = Math.max(minX, -transX);
		minY = Math.max(minY, -transY);
		maxX = Math.min(maxX, width - 1 - transX);
		maxY = Math.min(maxY, height - 1 - transY);
		for (int y = minY; y <= maxY; y++) {
			for (int x = minX; x <= maxX; x++) {
				boolean in = false;
				for (int n = 0; n < glyph.nshapes; n++)
					if (glyph.isInside(n, x, y)) in = !in;
				for (int n = 0; !in && n < glyph.nshapes; n++)
					in = glyph.isOnBorder(n, x, y);
				if (in) mem[x + transX + (y + transY) * width] = 1;
			}
		}
	}
}
