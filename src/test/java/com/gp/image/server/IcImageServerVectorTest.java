/*
 * Tests vector output from an IcImageServer shared by the class. SVG results are unzipped and
 * parsed with DOM to count bars, links and tooltip positions. SGraphics primitives are also drawn
 * straight into an SVG stream, with a chart taken by popChart and given back by pushChart. SWF
 * output is walked tag by tag to count buttons and read the name of the embedded font.
 */
package com.gp.image.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gp.image.ServerRoot;
import com.gp.image.flash3.api.FFontDescription;
import com.gp.image.flash3.io.FToken;
import com.gp.image.flash3.io.FTokenInputStream;
import com.gp.image.svg.SDevice;
import com.gp.image.svg.SGraphics;
import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.awt.ExImageMap;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IcImageServerVectorTest {
	private static final String BARS = "<CHART class='BAR CHART'/>", PIE = "<CHART class='PIE CHART'/>";
	/**
	 * This is one row labelled A with three values.
	 */
	private static final String THREE = "<XML><ROW a='10' b='20' c='40'>A</></XML>";
	private static IcProperties props;
	private static IcImageServer server;

	@BeforeClass
	public static void start() throws Exception {
		props = ServerRoot.properties();
		server = new IcImageServer(props);
	}

	/**
	 * Server SVG is gzip-compressed, so even direct SGraphics output is read through
	 * GZIPInputStream. Namespace awareness is needed for the xlink href lookup, and turning off
	 * the external-DTD feature stops the parser from loading the DOCTYPE's DTD.
	 */
	private static Document svg(InputStream gz) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return f.newDocumentBuilder().parse(new GZIPInputStream(gz));
	}

	/**
	 * Counts elements whose attribute equals value; an element without the attribute gives "" and
	 * only matches an empty value.
	 */
	private static int count(NodeList nodes, String attr, String value) {
		int n = 0;
		for (int i = 0; i < nodes.getLength(); i++)
			if (((Element)nodes.item(i)).getAttribute(attr).equals(value)) n++;
		return n;
	}

	@Test
	public void svgHasABarAndALinkPerValue() throws Exception {
		Document doc = svg(new ByteArrayInputStream(server.getImage(ServerRoot.description(props, "SVG", BARS, ServerRoot.rows(new double[] {10, 20, 40}))).getBytes()));
		// The test expects exactly one rect beyond the three bars to share the bar fill.
		assertEquals(3 + 1, count(doc.getElementsByTagName("rect"), "fill", "#3366CC"));
		NodeList links = doc.getElementsByTagName("a");
		assertEquals(3, links.getLength());
		for (int i = 0; i < 3; i++) {
			Element a = (Element)links.item(i);
			// The shift 10 << i gives 10, 20 and 40 in document order.
			assertEquals("show?v=" + (10 << i), a.getAttributeNS("http://www.w3.org/1999/xlink", "href"));
			// the tooltip of each hotspot stands over its own bar
			Element spot = (Element)a.getElementsByTagName("rect").item(0);
			String tip = spot.getAttribute("onmouseover");
			Element box = null;
			NodeList groups = doc.getElementsByTagName("g");
			// The tooltip box is the first rect of the group whose id appears quoted in the
			// hotspot's onmouseover script. If no group matches, box stays null and the lines
			// below throw.
			for (int g = 0; g < groups.getLength(); g++)
				if (tip.indexOf("'" + ((Element)groups.item(g)).getAttribute("id") + "'") != -1)
					box = (Element)((Element)groups.item(g)).getElementsByTagName("rect").item(0);
			int x = Integer.parseInt(spot.getAttribute("x")), w = Integer.parseInt(spot.getAttribute("width"));
			int center = Integer.parseInt(box.getAttribute("x")) + Integer.parseInt(box.getAttribute("width")) / 2;
			// The centre of the tooltip box must lie strictly inside the hotspot's x range.
			assertTrue("tooltip " + i, center > x && center < x + w);
		}
		doc = svg(new ByteArrayInputStream(server.getImage(ServerRoot.description(props, "SVG", PIE, THREE)).getBytes()));
		assertEquals(3, doc.getElementsByTagName("a").getLength());
	}

	@Test
	public void svgPrimitives() throws Exception {
		ChartApplet chart = server.popChart(ServerRoot.description(props, "SVG", BARS, THREE));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SGraphics g = SDevice.newGraphics(out, 100, 100);
		g.setPenWidth(2);
		// The expected "1 30 2 40 2" shows whole-number doubles written without decimals and the
		// pen width written as stroke-width.
		g.drawLine(1.0, 30.0, 2.0, 40.0);
		ExImageMap map = g.getImageMap("show", "", chart);
		// A one-point area appended with 3 comes out as a circle of radius 3.
		map.init(0, 0, null);
		map.open(null);
		map.append(new Point(5, 6), 3);
		map.close();
		// The '?' drawn here gives the glyph whose path the missing-glyph element must copy.
		g.drawString("?A", 10, 10);
		// The markup characters must come back as text content, so they are escaped in the file.
		g.drawString("a<b&c", 10, 20);
		// A 360-degree fill is written as a path: a move to the centre, a line to the right edge,
		// two half arcs, and a line back.
		g.fillArc(0, 0, 20, 20, 0, 360);
		// Three colours give a gradient; on this rectangle the test expects no gradientTransform.
		g.fillPolygon(new Polygon(new int[] {0, 20, 20, 0}, new int[] {0, 0, 10, 10}, 4), false, null, new Color[] {Color.red, Color.green, Color.blue});
		g.dispose();
		server.pushChart(chart);

		Document doc = svg(new ByteArrayInputStream(out.toByteArray()));
		Element line = (Element)doc.getElementsByTagName("line").item(0);
		assertEquals("1 30 2 40 2", line.getAttribute("x1") + " " + line.getAttribute("y1") + " " + line.getAttribute("x2")
			+ " " + line.getAttribute("y2") + " " + line.getAttribute("stroke-width"));
		assertEquals("3", ((Element)doc.getElementsByTagName("circle").item(0)).getAttribute("r"));
		NodeList texts = doc.getElementsByTagName("text");
		assertEquals("a<b&c", texts.item(texts.getLength() - 1).getTextContent());
		String circle = ((Element)doc.getElementsByTagName("path").item(0)).getAttribute("d");
		assertEquals(circle, "M10,10 L20,10 A10,10 0 0,0 0,10 A10,10 0 1,0 20,10 L10,10", circle);
		// a rectangle's gradient needs no skew
		assertEquals("", ((Element)doc.getElementsByTagName("linearGradient").item(0)).getAttribute("gradientTransform"));
		NodeList glyphs = doc.getElementsByTagName("glyph");
		String question = null;
		for (int i = 0; i < glyphs.getLength(); i++)
			if (((Element)glyphs.item(i)).getAttribute("unicode").equals("?"))
				question = ((Element)((Element)glyphs.item(i)).getElementsByTagName("path").item(0)).getAttribute("d");
		Element missing = (Element)doc.getElementsByTagName("missing-glyph").item(0);
		assertEquals(question, ((Element)missing.getElementsByTagName("path").item(0)).getAttribute("d"));
	}

	@Test
	public void swfHasAButtonPerValueAndTheShippedFont() throws Exception {
		String[] styles = {BARS, PIE};
		for (int s = 0; s < styles.length; s++) {
			byte[] swf = server.getImage(ServerRoot.description(props, "SWF", styles[s], THREE)).getBytes();
			FTokenInputStream in = new FTokenInputStream(new ByteArrayInputStream(swf));
			// The stream's length must equal the number of bytes returned.
			assertEquals(swf.length, in.length);
			int buttons = 0;
			String font = null;
			// The walk stops at the first tag numbered 0. If there are several font tags, the last
			// one seen wins.
			for (FToken t; (t = in.next()).tag != 0;) {
				if (t.tag == 34) buttons++;
				if (t.tag == 48) font = new FFontDescription(t.openStream()).getFontName();
			}
			assertEquals(styles[s], 3, buttons);
			// Both the bar and the pie output must embed the DejaVu Sans font.
			assertEquals("DejaVu Sans", font);
		}
	}
}
