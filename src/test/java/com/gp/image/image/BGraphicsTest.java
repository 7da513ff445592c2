/*
 * Tests drawing into BImage's int pixel array through its Graphics. The cases cover polygon and
 * oval edges, horizontal versus vertical text extents, clip intersection, blending into an image
 * with an index colour model, and decoding a vector glyph from hand-written bit fields. Pixels are
 * read straight from mem at x + y * width. The two tests that draw text or take font metrics first
 * call BDevice.init with an archive built from the server properties.
 */
package com.gp.image.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gp.image.ServerRoot;
import com.gp.image.flash3.api.FArchive;
import com.gp.image.flash3.io.FByteArrayOutputStream;
import com.gp.image.image.util.BFontVectorizer;
import com.gp.image.image.util.BRasterGlyph;
import com.gp.image.image.util.BVectorGlyph;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import org.junit.Test;

public class BGraphicsTest {
	/**
	 * Color.red.getRGB() carries an alpha of FF, so pixel comparisons include alpha.
	 */
	private static final int RED = Color.red.getRGB();

	@Test
	public void parallelogramsFillTheirFirstRowAndColumn() {
		BImage img = new BImage(50, 50);
		Graphics g = img.getGraphics();
		g.setColor(Color.red);
		// The top edge runs from 10,2 to 30,2, and every pixel from x 10 to 29 in row 2 must be
		// red, so a fill includes its first row.
		g.fillPolygon(new int[] {10, 30, 40, 20}, new int[] {2, 2, 12, 12}, 4);
		for (int x = 10; x < 30; x++) assertEquals("x " + x, RED, img.mem[x + 2 * 50]);
		// The same check runs on a vertically sheared shape: column 5 must be red for y 20 to 39.
		g.fillPolygon(new int[] {5, 8, 8, 5}, new int[] {20, 23, 43, 40}, 4);
		for (int y = 20; y < 40; y++) assertEquals("y " + y, RED, img.mem[5 + y * 50]);
	}

	@Test
	public void ovalsAreOutlined() {
		BImage img = new BImage(50, 50);
		Graphics g = img.getGraphics();
		g.setColor(Color.red);
		// The points where a circle of diameter 20 at 10,10 touches its box must be red, while the
		// centre keeps the 0 of an untouched pixel.
		g.drawOval(10, 10, 20, 20);
		int[][] on = {{20, 10}, {20, 30}, {10, 20}, {30, 20}};
		for (int i = 0; i < on.length; i++) assertEquals(RED, img.mem[on[i][0] + on[i][1] * 50]);
		assertEquals(0, img.mem[20 + 20 * 50]);
	}

	/** Width and height of the inked box of the image. */
	private static int[] ink(BImage img) {
		// The minimums start past the image and the maximums at -1. The result is max minus min,
		// so one inked pixel gives 0, and a blank 200-wide image gives -1 - 200 = -201.
		int minX = img.width, maxX = -1, minY = img.height, maxY = -1;
		for (int i = 0; i < img.mem.length; i++)
			if (img.mem[i] != 0) {
				// Index i splits into column i % width and row i / width.
				minX = Math.min(minX, i % img.width);
				maxX = Math.max(maxX, i % img.width);
				minY = Math.min(minY, i / img.width);
				maxY = Math.max(maxY, i / img.width);
			}
		return new int[] {maxX - minX, maxY - minY};
	}

	@Test
	public void verticalTextRunsUpward() throws Exception {
		// The device needs the font archive before any text can be drawn.
		BDevice.init(new FArchive(ServerRoot.properties()));
		BImage h = new BImage(200, 200), v = new BImage(200, 200);
		BGraphics g = (BGraphics)h.getGraphics();
		g.setColor(Color.red);
		// Both strings are eight H's. The horizontal ink must be over three times as wide as it is
		// tall, the vertical ink over three times as tall as it is wide, and the run lengths must
		// agree within 2 pixels.
		g.drawStringH("HHHHHHHH", 20, 100, false);
		g = (BGraphics)v.getGraphics();
		g.setColor(Color.red);
		g.drawStringV("HHHHHHHH", 100, 100, false);
		int[] hi = ink(h), vi = ink(v);
		assertTrue(hi[0] + "x" + hi[1], hi[0] > 3 * hi[1]);
		assertTrue(vi[0] + "x" + vi[1], vi[1] > 3 * vi[0]);
		// With a delta, the ints go to the double overload of assertEquals.
		assertEquals(hi[0], vi[1], 2);
	}

	@Test
	public void clipRectNarrowsTheClip() {
		Graphics g = new BImage(50, 50).getGraphics();
		// Rows 10 to 29 intersected with rows 20 to 49 leave rows 20 to 29, which is the rectangle
		// 0,20 with size 50 by 10.
		g.setClip(0, 10, 50, 20);
		g.clipRect(0, 20, 50, 30);
		assertEquals(new Rectangle(0, 20, 50, 10), g.getClipBounds());
	}

	@Test
	public void indexColourImagesBlendAndProduce() throws Exception {
		BImage img = new BImage(10, 10);
		// The index colour model is switched on before anything is drawn.
		img.useIndexColorModel();
		Graphics g = img.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 10, 10);
		int[] blue = new int[100];
		// Under the DirectColorModel masks below, 0x800000FF is blue at half alpha.
		java.util.Arrays.fill(blue, 0x800000FF);
		((BGraphics)g).drawImage(new MemoryImageSource(10, 10, new DirectColorModel(32, 0xFF0000, 0xFF00, 0xFF, 0xFF000000), blue, 0, 10), 0, 0, BImage.NORMAL);
		int[] rgb = new int[100];
		// Reading through getSource checks that the index-colour image can also produce its
		// pixels.
		assertTrue(new PixelGrabber(img.getSource(), 0, 0, 10, 10, rgb, 0, 10).grabPixels());
		Color c = new Color(rgb[55]);
		assertTrue(c.toString(), c.getRed() > 100 && c.getBlue() > 100);
	}

	@Test(timeout = 10000)
	public void glyphsKeepTheirCurvesAndSizes() throws Exception {
		// a move to 0,0, a curve through 64,64 to 128,0 and a line back, in 8-bit fields
		FByteArrayOutputStream raw = new FByteArrayOutputStream();
		// In the SWF glyph shape layout these are two four-bit style-index sizes of zero, ahead of
		// the records.
		raw.writeUBits(0, 8);
		// Six bits with only the low move flag set form a non-edge record, followed by a five-bit
		// field size of 8 for the move's x and y.
		raw.writeUBits(1, 6);
		raw.writeUBits(8, 5);
		raw.writeSBits(0, 8);
		raw.writeSBits(0, 8);
		// The bits 1 then 0 mark an edge record that is curved.
		raw.writeUBits(2, 2);
		// The field size is stored minus 2, so 6 means 8-bit deltas.
		raw.writeUBits(6, 4);
		// Control deltas 64,64 and anchor deltas 64,-64 put the control point at 64,64 and the end
		// at 128,0.
		raw.writeSBits(64, 8);
		raw.writeSBits(64, 8);
		raw.writeSBits(64, 8);
		raw.writeSBits(-64, 8);
		// The bits 1, 1, 1 mark a straight edge with the general-line flag, so both deltas follow.
		raw.writeUBits(7, 3);
		raw.writeUBits(6, 4);
		// A delta of -128,0 returns from 128,0 to the start point.
		raw.writeSBits(-128, 8);
		raw.writeSBits(0, 8);
		// Six zero bits end the shape.
		raw.writeUBits(0, 6);
		raw.flush();
		BVectorGlyph glyph = new BFontVectorizer().getGlyph('x', raw.getContents(), 0, false);
		boolean middle = false;
		// A quadratic from 0,0 through control 64,64 to 128,0 has its midpoint at ((0+128+128)/4,
		// (0+128+0)/4) = 64,32. The vectorizer must emit that point.
		for (int i = 0; i < glyph.npoints; i++) middle |= glyph.xpoints[i] == 64 && glyph.ypoints[i] == 32;
		assertTrue(middle);

		// This passes only if clear() returns without throwing on a zero-sized raster glyph.
		new BRasterGlyph(0, 0).clear();

		BDevice.init(new FArchive(ServerRoot.properties()));
		FontMetrics fm = new BImage(10, 10).getGraphics().getFontMetrics(new Font("Dialog", Font.PLAIN, 24));
		// The single-character width must match the width of a one-character array at 24 points.
		assertEquals(fm.charsWidth(new char[] {'W'}, 0, 1), fm.charWidth('W'));
	}
}
