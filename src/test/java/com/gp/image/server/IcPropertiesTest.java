/*
 * Writes a wcis.ini into a temporary folder and checks how IcProperties reads it. The file covers
 * blank and # lines, directive names in any case, "on" as true, two time formats, a value that
 * names another field, an unknown field, an empty value, and Directory, Mimetype and protocol
 * entries.
 */
package com.gp.image.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IcPropertiesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A Protocol class as a user registers one. */
	public static class Upper implements IcURIExtensionInterface {
		public String xml(String s) { return s.toUpperCase(); }
	}

	@Test
	public void loadReadsDirectivesFieldsAndTimes() throws Exception {
		File ini = tmp.newFile("wcis.ini");
		FileWriter w = new FileWriter(ini);
		w.write("# comment\n\nTYPE GIF\nthrowexception on\nMAXTIMEOUT 1:30\nMINTIMEOUT 2.5\nMAXCHARTS 7\n"
			+ "CACHESIZE MAXCHARTS\nNOSUCHFIELD 1\nHOME\nDirectory Root=" + tmp.getRoot().getPath() + "\n"
			+ "Directory Images=cache\nMimetype image/png = .png; .PNG\n"
			+ "protocol up=" + Upper.class.getName() + "\n");
		w.close();

		IcProperties p = new IcProperties(ini.getPath());

		assertEquals("GIF", p.TYPE);
		assertTrue(p.THROWEXCEPTION);
		// The value 1:30 is read as 1 minute 30 seconds, which is 90000 ms.
		assertEquals(90000, p.MAXTIMEOUT);
		// The value 2.5 gives 2005, so the part after the dot is added as milliseconds to 2 ×
		// 1000, not read as a fraction.
		assertEquals(2005, p.MINTIMEOUT);
		// CACHESIZE MAXCHARTS takes MAXCHARTS's value of 7.
		assertEquals(7, p.CACHESIZE);
		assertEquals("", p.HOME);
		// The relative Images path is resolved against Root and made canonical.
		assertEquals(new File(tmp.getRoot(), "cache").getCanonicalPath(), p.vdTable.getImagesRoot());
		assertEquals("image/png", p.mime.getType("Images/100000.PNG"));
		assertEquals("image/png", p.mime.getMimeType("png"));
		// Defined as "up" but found as "UP", so protocol names match regardless of case.
		assertEquals("XML", p.urTable.getProtocol("UP").xml("xml"));
	}
}
