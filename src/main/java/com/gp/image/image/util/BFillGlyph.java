package com.gp.image.image.util;

/**
 * Base of the glyph fillers. A filler writes a vector glyph into a byte raster of width x height
 * pixels, moved by transX and transY: init prepares the outline, draw writes it and fill fills
 * the inside. Raster offsets are x + y*width, so put receives y already multiplied by width.
 */
public abstract class BFillGlyph {

	protected BVectorGlyph glyph;
	protected byte[] mem;
	protected int width, height;
	protected int transX, transY;

	public void display(byte[] mem, BVectorGlyph g, int transX, int transY, int width, int height) {
		this.mem = mem;
		this.transX = transX;
		this.transY = transY;
		this.width = width;
		this.height = height;
		init(g);
		draw();
		fill();
	}

	protected abstract void put(int x, int y);
	protected abstract void draw();
	protected abstract void fill();
	protected abstract void init(BVectorGlyph g);

	/**
	 * Walks the edges of one shape of g, the closing one included, pixel by pixel into put. The
	 * points are moved by transX and transY and kept inside the raster.
	 */
	protected void process(BVectorGlyph g, int shape) {
		int sb = g.getSb(shape), se = g.getSe(shape);
		for (int i = sb; i <= se; i++) {
			int j = (i == se) ? sb : i + 1;
			int x1 = rx(g.xpoints[i]), y1 = ry(g.ypoints[i]), x2 = rx(g.xpoints[j]), y2 = ry(g.ypoints[j]);
			int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
			int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
			// Bresenham, with error terms doubled to stay in integers
			for (int err = dx - dy;;) {
				put(x1, y1 * width);
				if (x1 == x2 && y1 == y2) break;
				int e2 = err << 1;
				if (e2 > -dy) { err -= dy; x1 += sx; }
				if (e2 < dx) { err += dx; y1 += sy; }
			}
		}
	}

	private int rx(int x) {
		return Math.min(Math.max(x + transX, 0), width - 1);
	}

	private int ry(int y) {
		return Math.min(Math.max(y + transY, 0), height - 1);
	}
}
