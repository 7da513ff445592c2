package com.gp.image.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gp.image.ServerRoot;
import com.gp.image.flash3.api.FArchive;

import java.awt.Color;
import java.awt.Graphics;

import org.junit.Test;

public class BGraphicsTest {
	private static final int RED = Color.red.getRGB();

	@Test
	public void parallelogramsFillTheirFirstRowAndColumn() {
		BImage img = new BImage(50, 50);
		Graphics g = img.getGraphics();
		g.setColor(Color.red);
		g.fillPolygon(new int[] {10, 30, 40, 20}, new int[] {2, 2, 12, 12}, 4);
		for (int x = 10; x < 30; x++) assertEquals("x " + x, RED, img.mem[x + 2 * 50]);
		g.fillPolygon(new int[] {5, 8, 8, 5}, new int[] {20, 23, 43, 40}, 4);
		for (int y = 20; y < 40; y++) assertEquals("y " + y, RED, img.mem[5 + y * 50]);
	}

	@Test
	public void ovalsAreOutlined() {
		BImage img = new BImage(50, 50);
		Graphics g = img.getGraphics();
		g.setColor(Color.red);
		g.drawOval(10, 10, 20, 20);
		int[][] on = {{20, 10}, {20, 30}, {10, 20}, {30, 20}};
		for (int i = 0; i < on.length; i++) assertEquals(RED, img.mem[on[i][0] + on[i][1] * 50]);
		assertEquals(0, img.mem[20 + 20 * 50]);
	}

	/** Width and height of the inked box of the image. */
	private static int[] ink(BImage img) {
		int minX = img.width, maxX = -1, minY = img.height, maxY = -1;
		for (int i = 0; i < img.mem.length; i++)
			if (img.mem[i] != 0) {
				minX = Math.min(minX, i % img.width);
				maxX = Math.max(maxX, i % img.width);
				minY = Math.min(minY, i / img.width);
				maxY = Math.max(maxY, i / img.width);
			}
		return new int[] {maxX - minX, maxY - minY};
	}

	@Test
	public void verticalTextRunsUpward() throws Exception {
		BDevice.init(new FArchive(ServerRoot.properties()));
		BImage h = new BImage(200, 200), v = new BImage(200, 200);
		BGraphics g = (BGraphics)h.getGraphics();
		g.setColor(Color.red);
		g.drawStringH("HHHHHHHH", 20, 100, false);
		g = (BGraphics)v.getGraphics();
		g.setColor(Color.red);
		g.drawStringV("HHHHHHHH", 100, 100, false);
		int[] hi = ink(h), vi = ink(v);
		assertTrue(hi[0] + "x" + hi[1], hi[0] > 3 * hi[1]);
		assertTrue(vi[0] + "x" + vi[1], vi[1] > 3 * vi[0]);
		assertEquals(hi[0], vi[1], 2);
	}
}
