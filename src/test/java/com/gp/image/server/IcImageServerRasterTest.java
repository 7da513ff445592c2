/*
 * Renders charts through one IcImageServer shared by the class and built from the ServerRoot
 * properties. Each test decodes the returned bytes with ImageIO and compares pixels against the
 * rectangles in the image map. The cases are bar charts in four raster types, one map area per
 * value, a single-value pie, file eviction from a cache of size one, and content that fails to
 * parse. The eviction test builds its own server over a temporary images folder.
 */
package com.gp.image.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gp.image.ServerRoot;
import com.gp.image.server.cache.IcImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IcImageServerRasterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * These are set once in start and shared by every test in the class.
	 */
	private static IcProperties props;
	private static IcImageServer server;

	@BeforeClass
	public static void start() throws Exception {
		props = ServerRoot.properties();
		server = new IcImageServer(props);
	}

	private static IcImage image(String type, String xstl, String xcnt) {
		return server.getImage(ServerRoot.description(props, type, xstl, xcnt));
	}

	/** The rect areas of the map, as {x1, y1, x2, y2}. */
	private static int[][] rects(String map) {
		String[] areas = map.split("\n");
		int[][] r = new int[areas.length][4];
		for (int i = 0; i < areas.length; i++) {
			// Adding 8 skips past the text coords=".
			String c = areas[i].substring(areas[i].indexOf("coords=\"") + 8);
			StringTokenizer st = new StringTokenizer(c.substring(0, c.indexOf('"')), ",");
			for (int j = 0; j < 4; j++) r[i][j] = Integer.parseInt(st.nextToken());
		}
		return r;
	}

	private static boolean dark(int rgb) {
		// A pixel counts as dark when its channel sum is under 480, so mid grey at 128 is dark and
		// white is not.
		return ((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255) < 3 * 160;
	}

	@Test
	public void barChartsDecodeInEveryRasterType() throws Exception {
		String[] types = {"PNG", "GIF", "JPG", "WBMP"};
		for (int t = 0; t < types.length; t++) {
			// The values 10, 20 and 40 double each time.
			IcImage img = image(types[t], "<CHART class='BAR CHART'/>", ServerRoot.rows(new double[] {10, 20, 40}));
			BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img.getBytes()));
			assertEquals(types[t], 400, bi.getWidth());
			assertEquals(types[t], 300, bi.getHeight());
			int[][] bars = rects(img.getImageMap());
			assertEquals(3, bars.length);
			for (int i = 0; i < 3; i++) {
				int[] b = bars[i];
				// Bar heights relative to the first bar must be 1, 2 and 4 (1 << i), within 0.05.
				assertEquals(types[t], 1 << i, (double)(b[3] - b[1]) / (bars[0][3] - bars[0][1]), 0.05);
				int inside = 0, above = 0;
				// The scan stays 2 pixels inside each side of the bar, along the middle row and
				// the row 3 pixels above the top.
				for (int x = b[0] + 2; x < b[2] - 2; x++) {
					if (dark(bi.getRGB(x, (b[1] + b[3]) / 2))) inside++;
					if (dark(bi.getRGB(x, b[1] - 3))) above++;
				}
				// More than half of that middle row must be dark, and nothing above the bar may be
				// dark.
				assertTrue(types[t] + " bar " + i, inside > (b[2] - b[0]) / 2 && above == 0);
			}
			int text = 0;
			// The strip under the first bar, within its columns, must hold more than 10 dark
			// pixels from the row label.
			for (int y = bars[0][3] + 2; y < 300; y++)
				for (int x = bars[0][0]; x < bars[0][2]; x++)
					if (dark(bi.getRGB(x, y))) text++;
			assertTrue(types[t] + " row label", text > 10);
		}
	}

	@Test
	public void rasterMapHasAnAreaPerValue() throws Exception {
		String map = image("PNG", "", ServerRoot.rows(new double[] {3, 1.5, 7})).getImageMap();
		assertEquals(3, map.split("<AREA").length - 1);
		// Each value appears in its link as written in the content, so 1.5 stays 1.5.
		assertTrue(map, map.indexOf("href=\"show?v=3\"") != -1 && map.indexOf("href=\"show?v=1.5\"") != -1
			&& map.indexOf("href=\"show?v=7\"") != -1);
	}

	@Test
	public void aPieOfOneValueIsAFullDisc() throws Exception {
		IcImage img = image("PNG", "<CHART class='PIE CHART'/>", "<XML><ROW a='5'>Only</></XML>");
		BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img.getBytes()));
		// These are four points 120 pixels from 150,150; all of them must show the slice colour
		// 0x3366CC, so one value fills a whole disc.
		int[][] edge = {{150, 30}, {150, 270}, {30, 150}, {270, 150}};
		for (int i = 0; i < edge.length; i++)
			assertEquals(0x3366CC, bi.getRGB(edge[i][0], edge[i][1]) & 0xFFFFFF);
	}

	@Test
	public void filesOfEvictedImagesAreDeleted() throws Exception {
		IcProperties p = ServerRoot.properties();
		File dir = tmp.newFolder();
		p.vdTable.define("Images", dir.getPath());
		// File saving with a cache size of 1 leaves one file after three distinct images, so each
		// evicted image's file is removed.
		p.SAVE = IcProperties.File;
		p.CACHESIZE = 1;
		IcImageServer files = new IcImageServer(p);
		for (int i = 1; i <= 3; i++) files.getImage(ServerRoot.description(p, "PNG", "", ServerRoot.rows(new double[] {i})));
		assertEquals(1, dir.list().length);
	}

	@Test
	public void badContentIsDrawnAsTheError() throws Exception {
		// The row element is never closed.
		IcImage img = image("PNG", "", "<XML><ROW a='1'>open");
		// The error image carries no map.
		assertEquals("", img.getImageMap());
		BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img.getBytes()));
		int text = 0;
		// The top-left strip of 200 by 20 pixels must hold more than 20 dark pixels of error text.
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 200; x++)
				if (dark(bi.getRGB(x, y))) text++;
		assertTrue(text > 20);
	}
}
