package com.gp.image;

import com.gp.image.server.IcDescription;
import com.gp.image.server.IcProperties;

import java.io.File;
import java.io.IOException;

/**
 * The shipped server root, src/main/webapp/WebCharts3D, loaded as the servlet does: its relative
 * Root is made absolute.
 */
public class ServerRoot {
	public static final File DIR = new File("src/main/webapp/WebCharts3D").getAbsoluteFile();

	public static IcProperties properties() throws IOException {
		IcProperties p = new IcProperties(new File(DIR, "wcis.ini").getPath());
		p.vdTable.define("Root", DIR.getPath());
		p.init();
		return p;
	}

	/** A 400x300 chart whose href links to its value. */
	public static IcDescription description(IcProperties p, String type, String xstl, String xcnt) {
		IcDescription d = new IcDescription(p);
		d.type = type;
		d.width = 400;
		d.height = 300;
		d.xstl = xstl;
		d.xcnt = xcnt;
		d.href = "show?v=$value";
		return d;
	}

	/** A one-column content of the form the database sample writes. */
	public static String rows(double[] values) {
		StringBuffer sb = new StringBuffer("<XML><COL>Sales</>");
		for (int i = 0; i < values.length; i++) sb.append("<ROW a1='").append(values[i]).append("'>R").append(i).append("</>");
		return sb.append("</XML>").toString();
	}
}
