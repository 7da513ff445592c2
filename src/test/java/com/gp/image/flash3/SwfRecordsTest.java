/*
 * Tests that read back the SWF data the flash3 classes write. A font archive is loaded from the
 * server's fonts folder, a text record is encoded and parsed back into its XML form, stream
 * positions are checked after reads and skips, and shape and gradient records are measured by
 * their written bytes. The fonts helper supplies the archive for the first two tests, and arcSize
 * serves the last one.
 */
package com.gp.image.flash3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gp.image.ServerRoot;
import com.gp.image.flash3.api.FArchive;
import com.gp.image.flash3.api.FFont;
import com.gp.image.flash3.api.FFontDescription;
import com.gp.image.flash3.api.FFontMetrics;
import com.gp.image.flash3.api.FMatrix;
import com.gp.image.flash3.api.FRectangle;
import com.gp.image.flash3.api.FShape;
import com.gp.image.flash3.api.FText;
import com.gp.image.flash3.awt.FFillStyle;
import com.gp.image.flash3.awt.FLineStyle;
import com.gp.image.flash3.io.FByteArrayOutputStream;
import com.gp.image.flash3.io.FInputStream;
import com.gp.image.flash3.io.FToken;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The SWF records that the SWF renderer writes, read back. */
public class SwfRecordsTest {
	/**
	 * Builds an archive over the fonts folder under ServerRoot.DIR with a single file-name
	 * pattern, passing null as the third argument.
	 */
	private static FArchive fonts(String pattern) {
		Vector names = new Vector();
		names.addElement(pattern);
		return new FArchive(new File(ServerRoot.DIR, "fonts").getPath(), names, null);
	}

	@Test
	public void fontArchiveMatchesWildcardsAndKeepsTheLayout() {
		// The trailing wildcard must match exactly one file in the fonts folder.
		FArchive archive = fonts("DejaVuSans*.fft");
		assertEquals(1, archive.size());
		FFontDescription font = archive.fonts[0];
		// The font is created and all of its glyphs are loaded before its flags are checked for
		// layout data.
		font.newFont();
		font.loadAllGlyphs();
		assertTrue((font.getFlags() & FFontDescription.HAS_LAYOUT) != 0);
		// This passes only if deleteChar(0) returns without throwing on a fresh, empty
		// description.
		new FFontDescription().deleteChar(0);
	}

	@Test(timeout = 10000)
	public void textRecordsReadBack() throws Exception {
		// The metrics pair an AWT Dialog 12-point font with the first font that the "*.fft"
		// pattern matches. The width of a one-character array must equal the width of that single
		// character.
		FFontMetrics fm = new FFontMetrics(new Font("Dialog", Font.PLAIN, 12), (FFont)fonts("*.fft").fonts[0].newFont());
		assertEquals(fm.charsWidth(new char[] {'W'}, 0, 1), fm.charWidth('W'));
		FText text = new FText();
		// The matrix's three pairs must reappear in the XML in the same order, separated by bars.
		text.init(1, new FRectangle(0, 0, 100, 20), new FMatrix(65536, 65536, 0, 0, -200, -40));
		text.setFont(fm);
		text.text("AB");
		// Moving x between the two runs splits them, so the XML shows glyphs 0 and 1 for "AB",
		// then x:100, then glyph 2 for "C". Each new character takes the next glyph index.
		text.setX(100);
		text.text("C");
		text.done();
		FByteArrayOutputStream out = new FByteArrayOutputStream();
		text.writeTo(11, out);
		FToken token = FToken.newInst(new FInputStream(new ByteArrayInputStream(out.getContents())));
		String xml = token.toXml();
		assertTrue(xml, xml.indexOf("matrix='65536,65536|0,0|-200,-40'") != -1);
		assertTrue(xml, xml.indexOf("|glyphs:0 1 |x:100,|glyphs:2 |'") != -1);
		// without its end record the text is written as raw bytes only
		xml = FToken.newInst("DEFINETEXT", Arrays.copyOf(token.bytes, token.bytes.length - 1)).toXml();
		assertEquals(xml, -1, xml.indexOf("rec="));
	}

	@Test
	public void streamPositionsFollowTheData() throws Exception {
		// Reading a double from eight zero bytes must advance the position by exactly 8.
		FInputStream in = new FInputStream(new ByteArrayInputStream(new byte[8]));
		in.readDouble();
		assertEquals(8, in.getPosition());
		byte[] data = new byte[20];
		for (int i = 0; i < data.length; i++) data[i] = (byte)i;
		in = new FInputStream(new BufferedInputStream(new ByteArrayInputStream(data), 4));
		in.readUI8();
		in.skip(10);
		assertEquals(11, in.readUI8());
	}

	/**
	 * Returns the byte length of a shape record that holds one black-outlined arc in a 20 by 20
	 * box with the given sweep.
	 */
	private static int arcSize(int sweep) throws Exception {
		FShape shape = new FShape();
		shape.init(1, new FRectangle(0, 0, 20, 20));
		shape.setLineStyle(FLineStyle.Black);
		shape.arc(0, 0, 20, 20, 0, sweep);
		shape.done();
		FByteArrayOutputStream out = new FByteArrayOutputStream();
		shape.writeTo(2, out);
		return out.getContents().length;
	}

	@Test
	public void fullCirclesAndGradientsWithGaps() throws Exception {
		// A full circle must encode more bytes than half of one.
		assertTrue(arcSize(360) > arcSize(180));
		FByteArrayOutputStream out = new FByteArrayOutputStream();
		// The middle stop has a null colour, and the count of 2 asserted below shows that stop is
		// left out of the written gradient.
		FFillStyle.newFillStyle(0, 0, 10, 10, new int[] {0, 128, 255}, new Color[] {Color.red, null, Color.blue}, false, false).writeTo(out);
		// Two entries of four bytes each fill the last eight bytes, so the count byte sits nine
		// from the end.
		byte[] bytes = out.getContents();
		// the count byte before two entries of a ratio and a color
		assertEquals(2, bytes[bytes.length - 9]);
	}
}
