package com.gp.image.plugins;

import static org.junit.Assert.assertEquals;

import com.gp.image.image.BImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImGIFExporterTest {
	/** Enough varied pixels that the LZW table fills and is cleared several times. */
	@Test
	public void manyColoursSurviveTableResets() throws Exception {
		BImage img = new BImage(300, 200);
		for (int i = 0; i < img.mem.length; i++) img.mem[i] = 0xFF000000 | ((i * 7 + i / 300 * 13) % 250) * 0x010203;
		BufferedImage bi = ImageIO.read(new ByteArrayInputStream(new ImGIFExporter().getBytes(img, 100)));
		for (int i = 0; i < img.mem.length; i++)
			assertEquals("pixel " + i, img.mem[i] & 0xFFFFFF, bi.getRGB(i % 300, i / 300) & 0xFFFFFF);
	}
}
