/*
 * Checks that ImGIFExporter's GIF bytes decode through ImageIO to the same RGB at every pixel of a
 * many-coloured image, and that a failing write in saveToStream comes out as a RuntimeException.
 */
package com.gp.image.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.gp.image.image.BImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImGIFExporterTest {
	/** Enough varied pixels that the LZW table fills and is cleared several times. */
	@Test
	public void manyColoursSurviveTableResets() throws Exception {
		BImage img = new BImage(300, 200);
		// The multiplier takes one of 250 residues, so the image holds at most 250 distinct opaque
		// colours, spread so that neighbouring pixels differ.
		for (int i = 0; i < img.mem.length; i++) img.mem[i] = 0xFF000000 | ((i * 7 + i / 300 * 13) % 250) * 0x010203;
		BufferedImage bi = ImageIO.read(new ByteArrayInputStream(new ImGIFExporter().getBytes(img, 100)));
		for (int i = 0; i < img.mem.length; i++)
			assertEquals("pixel " + i, img.mem[i] & 0xFFFFFF, bi.getRGB(i % 300, i / 300) & 0xFFFFFF);
		try {
			// This stream throws on the first byte written; the test accepts only a
			// RuntimeException and fails if saving returns normally.
			new ImGIFExporter().saveToStream(img, 100, new OutputStream() {
				public void write(int b) throws IOException {
					throw new IOException("disk full");
				}
			});
			fail("a failed write was reported as saved");
		} catch (RuntimeException expected) {
		}
	}
}
