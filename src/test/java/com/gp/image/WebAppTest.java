/*
 * Runs the web application in an embedded Jetty on the loopback address, serving src/main/webapp
 * and src/test/webapp together. Each test fetches pages and images over HTTP. It checks that
 * images come back as PNG 300 pixels high and that the IMG SRC in the servlet's tag and in the JSP
 * pages leads to such an image.
 */
package com.gp.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web application (servlet, JSP tag and getimage.jsp) in an embedded Jetty. */
public class WebAppTest {
	private static Server jetty;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Server();
		ServerConnector http = new ServerConnector(jetty);
		http.setHost("127.0.0.1");
		jetty.addConnector(http);
		// AnnotationConfiguration is placed before JettyWebXmlConfiguration, so annotation
		// scanning becomes part of the web application's setup.
		Configuration.ClassList.setServerDefault(jetty).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
			"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext app = new WebAppContext();
		app.setContextPath("/");
		// the test pages lie in src/test/webapp, beside the application's own
		app.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "src/test/webapp"}));
		jetty.setHandler(app);
		jetty.start();
		base = "http://127.0.0.1:" + http.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
	}

	private static byte[] get(String url, String[] type) throws Exception {
		// Relative paths are prefixed with base; absolute URLs, such as those taken from a tag's
		// SRC, are used as they are.
		HttpURLConnection c = (HttpURLConnection)new URL(url.startsWith("http") ? url : base + url).openConnection();
		// Any status other than 200 fails the test, with the URL as the message.
		assertEquals(url, 200, c.getResponseCode());
		// type is an out parameter: a one-element array that receives the Content-Type when the
		// caller passes one.
		if (type != null) type[0] = c.getContentType();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int n; (n = in.read()) != -1;) out.write(n);
		in.close();
		return out.toByteArray();
	}

	private static void assertPng(byte[] bytes, String type) throws Exception {
		assertEquals("image/png", type);
		assertEquals(300, ImageIO.read(new java.io.ByteArrayInputStream(bytes)).getHeight());
	}

	private static String src(String html) {
		// Adding 10 skips the text <IMG SRC=" itself; the URL runs up to the next double quote.
		int i = html.indexOf("<IMG SRC=\"") + 10;
		return html.substring(i, html.indexOf('"', i));
	}

	@Test
	public void servletServesChartsAndTheirTags() throws Exception {
		String[] type = new String[1];
		assertPng(get("/get.wcis?height=300", type), type[0]);
		String tag = new String(get("/wcis/?rqst=tag.wcis&height=300", null));
		// The servlet's tag must carry an absolute SRC that points back at the wcis servlet with
		// an image under Images/.
		assertTrue(src(tag), src(tag).startsWith(base + "/wcis?rqst=get.wcis&image=Images/"));
		assertPng(get(src(tag), type), type[0]);
	}

	/** The rows come from the tag's body in chart.jsp, and from xcnt in a tag without a body. */
	@Test
	public void jspTagShowsTheBodyOrXcntRows() throws Exception {
		// Each pair is a page and a text that must appear in its rendered HTML.
		String[][] pages = {{"/chart.jsp", "North 2026: 150"}, {"/xcnt.jsp", "q: 4"}};
		for (int i = 0; i < pages.length; i++) {
			String page = new String(get(pages[i][0], null));
			assertTrue(page, page.indexOf(pages[i][1]) != -1);
			String[] type = new String[1];
			// The chart image referenced by each page must also be served as a PNG 300 pixels
			// high.
			assertPng(get(src(page), type), type[0]);
		}
	}
}
