package com.gp.image.image;

import static org.junit.Assert.assertEquals;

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
}
