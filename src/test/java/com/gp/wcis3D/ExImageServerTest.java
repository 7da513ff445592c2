/*
 * Starts ExImageServer in its own thread on a port found free at start-up, with an ini file in a
 * temporary folder. Tests reach it over HTTP, raw sockets and the control protocol: chart GET and
 * POST, tag pages whose image source is served from the cache, password pages and cookies, POST
 * bodies arriving in two parts, password changes written back to the ini, and control commands.
 * NAME_ASCENDING runs the tests in name order, so the z test, which restarts and then shuts the
 * shared server down, comes last. The two client tests use their own sockets instead of the
 * server.
 */
package com.gp.wcis3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gp.image.ServerRoot;
import com.gp.image.server.IcProperties;
import com.gp.image.server.IcQueryString;
import com.gp.wcis3D.protocol.ExControlProtocol;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/** Runs the standalone server on a free port; the last test shuts it down. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExImageServerTest {
	/**
	 * A class rule keeps the ini, Images and Logs folders for the whole run.
	 */
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Three rows of 1, 2 and 3, escaped once for use in URLs.
	 */
	private static final String XCNT = IcQueryString.escape(ServerRoot.rows(new double[] {1, 2, 3}));
	private static File ini;
	/**
	 * The settings are kept so the z test can rewrite the ini without its password line.
	 */
	private static String settings;
	private static int port;
	private static ExImageServer server;
	private static Thread thread;

	@BeforeClass
	public static void start() throws Exception {
		// Binding to port 0 picks a free port; closing it again lets the server bind the same
		// number.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		File home = tmp.newFolder("html");
		// The login page is copied next to the protected page so the server can answer with it.
		copy(new File(ServerRoot.DIR, "html/login.html"), new File(home, "login.html"));
		// The c test expects this marker to put the page behind the password.
		write(new File(home, "secret.html"), "<%?PASSWORD%>Secret page");
		ini = new File(tmp.getRoot(), "wcis.ini");
		settings = "Directory Root=" + ServerRoot.DIR + "\nDirectory Home=" + home + "\nDirectory Logs=" + tmp.getRoot()
			+ "/Logs\nDirectory Images=" + tmp.getRoot() + "/Images\nRENDERING 0\nSAVE 1\nPORT " + port
			+ "\nPASSWORD wcis\nMimetype text/html=.html\nMimetype image/png=.png\n";
		write(ini, settings);
		server = new ExImageServer(ini.getPath());
		thread = new Thread(server);
		thread.start();
	}

	@AfterClass
	public static void stop() {
		if (thread.isAlive()) server.shutdown();
	}

	private static void write(File f, String text) throws IOException {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	private static void copy(File from, File to) throws IOException {
		StringBuffer sb = new StringBuffer();
		FileReader r = new FileReader(from);
		// Characters are copied one at a time through the platform charset.
		for (int c; (c = r.read()) != -1;) sb.append((char)c);
		r.close();
		write(to, sb.toString());
	}

	private static URL url(String path) throws IOException {
		return new URL("http://127.0.0.1:" + port + "/" + path);
	}

	/**
	 * A chart reply must have a status starting with 200, a PNG content type, and a decoded width
	 * of 400.
	 */
	private static void assertPng(ExImageClient c) throws IOException {
		assertTrue(c.getCode(), c.getCode().startsWith("200"));
		assertEquals("image/png", c.getContentType());
		assertEquals(400, ImageIO.read(new java.io.ByteArrayInputStream(c.getContent())).getWidth());
	}

	@Test
	public void aGetAndPostGiveTheChart() throws Exception {
		// The same query must give the chart by GET and by POST.
		assertPng(ExImageClient.doGet(url("get.wcis?width=400&xcnt=" + XCNT)));
		assertPng(ExImageClient.doPost(url("get.wcis?width=400&xcnt=" + XCNT)));
	}

	@Test
	public void bTagSourceIsServedFromTheCache() throws Exception {
		String tag = new String(ExImageClient.doGet(url("tag.wcis?width=400&xcnt=" + XCNT)).getContent());
		// The image source is cut out between SRC=" and the closing quote before id=.
		String src = tag.substring(tag.indexOf("SRC=\"") + 5, tag.indexOf("\" id="));
		assertTrue(src, src.startsWith("http://127.0.0.1:" + port + "/get.wcis?image=Images/"));
		assertPng(ExImageClient.doGet(new URL(src)));
		// The cached image must also come back when asked for by its Images/ path alone.
		assertPng(ExImageClient.doGet(url(src.substring(src.indexOf("Images/")))));
	}

	@Test
	public void cPasswordPagesAskForThePassword() throws Exception {
		String login = new String(ExImageClient.doGet(url("secret.html")).getContent());
		// Without the password the login form is served, with its WCISPASSQADF field and none of
		// the page text.
		assertTrue(login, login.indexOf("name=\"WCISPASSQADF\"") != -1 && login.indexOf("Secret") == -1);
		assertEquals("Secret page", new String(ExImageClient.doGet(url("secret.html?WCISPASSQADF=wcis")).getContent()));
		// the login's cookie passes, the password itself does not
		String answer = raw("GET /secret.html?WCISPASSQADF=wcis HTTP/1.0\n\n");
		int at = answer.indexOf("WCISPASSQADF=");
		// The cookie runs from WCISPASSQADF= to the end of its header line; trim drops a trailing
		// carriage return.
		String cookie = answer.substring(at, answer.indexOf('\n', at)).trim();
		assertTrue(raw("GET /secret.html HTTP/1.0\nCookie: " + cookie + "\n\n").endsWith("Secret page"));
		// The plain password sent as the cookie value must not open the page.
		assertTrue(raw("GET /secret.html HTTP/1.0\nCookie: WCISPASSQADF=wcis\n\n").indexOf("Secret") == -1);
	}

	/**
	 * Sends the request and reads until the server closes the connection, which an HTTP/1.0 reply
	 * does. Each byte is taken as one character.
	 */
	private static String raw(String request) throws IOException {
		Socket s = new Socket("127.0.0.1", port);
		s.getOutputStream().write(request.getBytes());
		InputStream in = s.getInputStream();
		StringBuffer answer = new StringBuffer();
		for (int c; (c = in.read()) != -1;) answer.append((char)c);
		s.close();
		return answer.toString();
	}

	@Test
	public void dPostBodiesMayArriveInPieces() throws Exception {
		String body = "xcnt=" + XCNT + "&href=v%24value";
		Socket s = new Socket("127.0.0.1", port);
		OutputStream out = s.getOutputStream();
		// Content-Length counts the whole body, but only its first 10 characters go out before a
		// 200 ms pause, so the server must wait for the rest.
		out.write(("POST /map.wcis HTTP/1.0\nContent-Length: " + body.length() + "\n\n" + body.substring(0, 10)).getBytes());
		out.flush();
		Thread.sleep(200);
		out.write(body.substring(10).getBytes());
		InputStream in = s.getInputStream();
		StringBuffer answer = new StringBuffer();
		for (int c; (c = in.read()) != -1;) answer.append((char)c);
		s.close();
		// The href template v%24value decodes to v$value, so values 1 and 3 must appear as v1 and
		// v3.
		assertTrue(answer.toString(), answer.indexOf("href=\"v1\"") != -1 && answer.indexOf("href=\"v3\"") != -1);
	}

	@Test
	public void ePasswordChangeReplacesTheIniLine() throws Exception {
		// Old, new and verify passwords, in that order.
		ExImageClient.doGet(url("pwd.wcis?opassword=wcis&npassword=new&vpassword=new"));
		assertEquals("new", server.properties.PASSWORD);
		int lines = 0;
		LineNumberReader r = new LineNumberReader(new FileReader(ini));
		for (String l; (l = r.readLine()) != null;)
			if (l.toUpperCase().startsWith("PASSWORD")) lines++;
		r.close();
		// Exactly one PASSWORD line must remain, so the change replaces the line rather than
		// adding one.
		assertEquals(1, lines);
		assertEquals("new", new IcProperties(ini.getPath()).PASSWORD);
		// The password is set back to wcis.
		ExImageClient.doGet(url("pwd.wcis?opassword=new&npassword=wcis&vpassword=wcis"));
	}

	@Test
	public void zControlCommandsEndWithShutdown() throws Exception {
		ExImageClient.doGet(url("get.wcis?xcnt=" + XCNT));
		assertTrue(server.cache.getImageCount() > 0);
		// CLRCACHE must empty the cache that the request above filled.
		assertEquals("OK\n", ExControlProtocol.send("127.0.0.1", port, "CLRCACHE"));
		assertEquals(0, server.cache.getImageCount());
		assertEquals("OK\n", ExControlProtocol.send("127.0.0.1", port, "SAVEFILE"));
		assertEquals(IcProperties.File, server.properties.SAVE);
		assertPng(ExImageClient.doGet(url("get.wcis?width=400&xcnt=" + XCNT)));
		// After SAVEFILE, the Images folder must hold exactly one file after this request.
		assertEquals(1, new File(tmp.getRoot(), "Images").list().length);
		assertEquals("OK\n", ExControlProtocol.send("127.0.0.1", port, "SAVEMEM"));
		assertEquals(IcProperties.Memory, server.properties.SAVE);
		assertTrue(ExControlProtocol.send("127.0.0.1", port, "HELP").startsWith("SHUTDOWN"));

		// restarted from settings without a password, the server takes none
		write(ini, settings.replace("PASSWORD wcis\n", ""));
		// stamp is compared by reference, so any new Date object set by the restart counts as a
		// change.
		java.util.Date started = server.stamp;
		assertEquals("OK\n", ExControlProtocol.send("127.0.0.1", port, "RESTART"));
		// Polls up to 100 times at 50 ms, about 5 seconds in all.
		for (int i = 0; i < 100 && server.stamp == started; i++) Thread.sleep(50);
		assertTrue(server.stamp != started);
		assertPng(ExImageClient.doGet(url("get.wcis?width=400&xcnt=" + XCNT)));
		// After the restart, the old password no longer opens the page.
		assertTrue(new String(ExImageClient.doGet(url("secret.html?WCISPASSQADF=wcis")).getContent()).indexOf("Secret") == -1);

		assertEquals("OK\n", ExControlProtocol.send("127.0.0.1", port, "SHUTDOWN"));
		// Waits up to 5 seconds for the server thread to end.
		thread.join(5000);
		assertFalse(thread.isAlive());
		// a closed server socket lets go of the port once the accept blocked on it returns
		for (int i = 0;; i++) {
			try {
				new Socket("127.0.0.1", port).close();
			} catch (IOException expected) {
				break;
			}
			// A refused connection ends the loop; after 21 tries 50 ms apart the test fails.
			if (i == 20) fail("still listening");
			Thread.sleep(50);
		}
	}

	@Test
	public void clientReadsCrLfHeadersAndDaemonReportsABusyPort() throws Exception {
		// A one-shot listener answers a single request with CRLF line ends.
		final ServerSocket ss = new ServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				try {
					Socket s = ss.accept();
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 3\r\n\r\nabc".getBytes());
					s.close();
				} catch (IOException e) {
				}
			}
		};
		t.start();
		// The client must strip the CRLF so the content type reads exactly text/plain.
		ExImageClient c = ExImageClient.doGet(new URL("http://127.0.0.1:" + ss.getLocalPort() + "/x"));
		assertEquals("text/plain", c.getContentType());
		assertEquals("abc", new String(c.getContent()));
		try {
			// Starting a daemon on a port that is already bound must throw an IOException.
			new ExServerDaemon(ss.getLocalPort()).start();
			fail("port in use");
		} catch (IOException expected) {
		}
		ss.close();
	}

	@Test
	public void clientHostCarriesTheDefaultPort() throws Exception {
		final ServerSocket ss;
		try {
			// If the port is taken, the test returns early and passes without checking anything.
			ss = new ServerSocket(8802);
		} catch (IOException busy) {
			return;
		}
		// A one-element array lets the listener thread hand back the Host header.
		final String[] host = new String[1];
		Thread t = new Thread() {
			public void run() {
				try {
					Socket s = ss.accept();
					LineNumberReader r = new LineNumberReader(new java.io.InputStreamReader(s.getInputStream()));
					// Header lines are read up to the blank line that ends them.
					for (String l; (l = r.readLine()) != null && l.length() > 0;)
						if (l.startsWith("Host:")) host[0] = l;
					s.getOutputStream().write("HTTP/1.0 200 OK\n\n".getBytes());
					s.close();
				} catch (IOException e) {
				}
			}
		};
		t.start();
		// The URL names no port, yet the assert expects the request to reach the listener on 8802
		// and to send that port in the Host header.
		ExImageClient.doGet(new URL("http://127.0.0.1/x"));
		t.join(5000);
		ss.close();
		assertEquals("Host: 127.0.0.1:8802", host[0]);
	}
}
