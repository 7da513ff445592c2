/*
 * Tests drawing through AWT, and is skipped when there is no display. It renders a two-bar chart
 * in Platform mode and checks each bar's colour and the ratio of their heights, using the image
 * map's rectangles. It checks that ImImageWriter writes PNG and scaled JPG, including from a
 * toolkit-decoded image, and refuses GIF. It checks that ImProfile paints a byte size for each
 * format into gzip-compressed SVG.
 */
package com.gp.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gp.image.flash3.api.FArchive;
import com.gp.image.server.IcImageServer;
import com.gp.image.server.IcProperties;
import com.gp.image.server.cache.IcImage;
import com.gp.image.svg.SDevice;
import com.gp.image.svg.SGraphics;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** Drawing through AWT; these need a display (xvfb-run gives one). */
public class PlatformTest {
	@Before
	public void needsDisplay() {
		// Assume skips the test instead of failing it when AWT is headless.
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
	}

	/**
	 * A 40x30 image whose left half (x below 20) is red and whose right half is blue, so colours
	 * can be checked after encoding.
	 */
	private static BufferedImage halves() {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++) img.setRGB(x, y, x < 20 ? 0xFF0000 : 0x0000FF);
		return img;
	}

	@Test
	public void platformRenderingDrawsTheBars() throws Exception {
		IcProperties p = ServerRoot.properties();
		p.RENDERING = IcProperties.Platform;
		IcImage img = new IcImageServer(p).getImage(ServerRoot.description(p, "PNG", "", ServerRoot.rows(new double[] {10, 30})));
		BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img.getBytes()));
		// Each area of the image map gives one bar's rectangle as x1,y1,x2,y2; the bar is probed
		// at its horizontal centre.
		Matcher m = Pattern.compile("coords=\"(\\d+),(\\d+),(\\d+),(\\d+)\"").matcher(img.getImageMap());
		Vector heights = new Vector();
		while (m.find()) {
			int x = (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3))) / 2;
			int y1 = Integer.parseInt(m.group(2)), y2 = Integer.parseInt(m.group(4));
			// The middle of the bar must be 0x3366CC, and three pixels above its top must be the
			// white background; masking with 0xFFFFFF drops the alpha byte.
			assertEquals(0x3366CC, bi.getRGB(x, (y1 + y2) / 2) & 0xFFFFFF);
			assertEquals(0xFFFFFF, bi.getRGB(x, y1 - 3) & 0xFFFFFF);
			heights.addElement(new Integer(y2 - y1));
		}
		assertEquals(2, heights.size());
		// The values 10 and 30 must give heights in a ratio of 3 within 0.05; for example, 40 and
		// 120 pixels give exactly 3.0.
		assertEquals(3.0, ((Integer)heights.elementAt(1)).doubleValue() / ((Integer)heights.elementAt(0)).intValue(), 0.05);
	}

	@Test
	public void imageWriterSavesPngAndJpgButNoGif() throws Exception {
		ImImageWriter w = new ImImageWriter();
		// PNG is the default and is lossless, so exact red at (5,5) and blue at (35,25) are
		// expected.
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(w.getBytes(halves())));
		assertEquals(40, png.getWidth());
		assertEquals(0xFF0000, png.getRGB(5, 5) & 0xFFFFFF);
		assertEquals(0x0000FF, png.getRGB(35, 25) & 0xFFFFFF);

		w.setImageFormat("jpg");
		// A ratio of 50 halves the width from 40 to 20. JPG is lossy, so the colour is checked by
		// range: scaled (15,7) maps back to about x 30, in the blue half.
		w.setScaleRatio(50);
		BufferedImage jpg = ImageIO.read(new ByteArrayInputStream(w.getBytes(halves())));
		assertEquals(20, jpg.getWidth());
		Color c = new Color(jpg.getRGB(15, 7));
		assertTrue(c.toString(), c.getBlue() > 200 && c.getRed() < 60);

		// an image that the toolkit decodes, whose scaled copy learns its size only when produced
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		ImageIO.write(halves(), "png", encoded);
		// The toolkit decodes asynchronously, and MediaTracker waits until the image is fully
		// loaded before it is handed to the writer.
		Image decoded = Toolkit.getDefaultToolkit().createImage(encoded.toByteArray());
		MediaTracker tracker = new MediaTracker(new Canvas());
		tracker.addImage(decoded, 0);
		tracker.waitForAll();
		assertEquals(20, ImageIO.read(new ByteArrayInputStream(w.getBytes(decoded))).getWidth());

		// GIF is refused with a RuntimeException carrying this exact message.
		w.setImageFormat("GIF");
		try {
			w.getBytes(halves());
			fail();
		} catch (RuntimeException e) {
			assertEquals("You are not authorized to use GIF image format", e.getMessage());
		}
	}

	@Test
	public void profileShowsTheSizeOfEachFormat() throws Exception {
		// SDevice is initialised with an FArchive before SDevice.newGraphics is called.
		SDevice.init(new FArchive(ServerRoot.properties()));
		ImProfile applet = new ImProfile();
		applet.init();
		applet.profile(halves());
		ByteArrayOutputStream svg = new ByteArrayOutputStream();
		SGraphics g = SDevice.newGraphics(svg, 300, 300);
		applet.paint(g);
		g.dispose();

		// The SVG written by SGraphics is gzip-compressed, so it is inflated before it is
		// searched.
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(svg.toByteArray()));
		StringBuffer text = new StringBuffer();
		// Each byte is appended as one char, which is enough for matching the ASCII labels and
		// numbers.
		for (int c; (c = in.read()) != -1;) text.append((char)c);
		// Labels and byte counts match in document order. A label adds " NAME" and a count adds
		// "=0" or "=n", so the expected string means PNG and JPG have non-zero sizes and GIF has
		// zero.
		Matcher m = Pattern.compile(">(PNG|JPG|GIF)</text>|>(\\d+) bytes</text>").matcher(text);
		StringBuffer sizes = new StringBuffer();
		while (m.find()) sizes.append(m.group(1) != null ? " " + m.group(1) : m.group(2).equals("0") ? "=0" : "=n");
		assertEquals(" PNG=n JPG=n GIF=0", sizes.toString());
	}
}
