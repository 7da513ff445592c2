// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.model;

import com.gp.webcharts3D.xml.ExXmlDocument;
import com.gp.webcharts3D.xml.ExXmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The chart definitions (webcharts.txt) and the licence they carry. Until a file is loaded, the
 * definitions are the built-in ones of ExChartDefinition.
 */
public class ExChartList {
	public String license;
	public boolean connect;
	private Vector defs = new Vector();
	private String encoding;

	public ExChartList() {
		try {
			load(ExChartDefinition.getInputStream());
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * The stand-in knows no valid licence key, so no key is ever valid.
	 */
	public boolean vlic() {
		return false;
	}

	/**
	 * The stand-in knows no valid licence key, so no key is ever accepted.
	 */
	public boolean checkLicenseKey() {
		return false;
	}

	/**
	 * The CHARTDEF names.
	 */
	public String[] getCharts() {
		Vector d = defs;
		String[] names = new String[d.size()];
		for (int i = 0; i < names.length; i++) names[i] = ((ExChartDescription)d.elementAt(i)).name;
		return names;
	}

	/**
	 * Replaces the definitions with those of the stream, which is closed.
	 */
	public synchronized void load(InputStream in) throws IOException {
		StringBuffer sb = new StringBuffer();
		Reader r = new InputStreamReader(in);
		try {
			for (int c; (c = r.read()) != -1;) sb.append((char)c);
		} finally {
			r.close();
		}
		ExXmlElement root = new ExXmlDocument(sb.toString()).getRoot();
		Vector d = new Vector();
		String enc = null;
		for (Enumeration e = root.getChildren().elements(); e.hasMoreElements();) {
			ExXmlElement child = (ExXmlElement)e.nextElement();
			if (child.getTagName().equalsIgnoreCase("CHARTDEF")) d.addElement(new ExChartDescription(child));
			if (child.getTagName().equalsIgnoreCase("DEFAULT"))
				for (Enumeration f = child.getChildren().elements(); f.hasMoreElements();) {
					ExXmlElement g = (ExXmlElement)f.nextElement();
					if (g.getTagName().equalsIgnoreCase("ENCODING") && g.getText().length() > 0) enc = g.getText();
				}
		}
		license = root.getAttribute("license");
		connect = "true".equalsIgnoreCase(root.getAttribute("connect"));
		encoding = enc;
		defs = d;
	}

	/**
	 * The definition named so in any case, else the default one, else the first.
	 */
	public ExChartDescription getDescription(String name) {
		Vector d = defs;
		ExChartDescription def = null;
		for (int i = 0; i < d.size(); i++) {
			ExChartDescription c = (ExChartDescription)d.elementAt(i);
			if (c.name != null && c.name.equalsIgnoreCase(name)) return c;
			if (def == null || (c.isDefault && !def.isDefault)) def = c;
		}
		if (def == null) throw new RuntimeException("No chart definitions");
		return def;
	}

	/**
	 * The ENCODING of the definitions, or null.
	 */
	public String getEncoding() {
		return encoding;
	}
}
