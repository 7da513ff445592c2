/*
 * Tests the ASP component and ExHttpRequest. One test sends a chart through a recording IResponse
 * and checks the headers, the call to End and the PNG body. The others check that ExHttpRequest
 * reads a file URI line by line, saves the whole body, and turns failures into a false return with
 * an error message. Those failures are an unknown scheme and an HTTP answer shorter than its
 * Content-Length.
 */
package com.gp.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gp.image.server.IcDescription;
import com.ms.asp.IResponse;
import com.ms.com.Variant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AspComponentTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void imagesGoToTheResponseAsByteArrays() throws Exception {
		ASPServerComponent asp = new ASPServerComponent();
		asp.load(new File(ServerRoot.DIR, "wcis.ini").getPath());
		// Root must be made absolute before init, in the same way ServerRoot.properties does it.
		asp.vdTable.define("Root", ServerRoot.DIR.getPath());
		asp.init();
		IcDescription chart = asp.newImageSpec();
		chart.xcnt = ServerRoot.rows(new double[] {4, 5});
		final Hashtable headers = new Hashtable();
		// A one-element array, so that the anonymous IResponse can hand back the bytes it is given
		// while the captured local stays final.
		final byte[][] body = new byte[1][];
		asp.writeBytesTo(chart, new IResponse() {
			public void AddHeader(String name, String value) { headers.put(name, value); }
			public void putCacheControl(String value) { headers.put("Cache-Control", value); }
			public void putContentType(String value) { headers.put("Content-Type", value); }
			public void BinaryWrite(Variant data) { body[0] = data.toSafeArray().toByteArray(); }
			// End leaves a marker key, so the test can check that the response was ended.
			public void End() { headers.put("ended", ""); }
		});
		asp.destroy();

		// The Content-Length header must equal the number of bytes given to BinaryWrite.
		assertEquals(Integer.toString(body[0].length), headers.get("Content-Length"));
		assertEquals("image/png", headers.get("Content-Type"));
		assertTrue(headers.containsKey("ended"));
		// Decoding with ImageIO proves the bytes form a readable image, 300 pixels wide.
		assertEquals(300, ImageIO.read(new ByteArrayInputStream(body[0])).getWidth());
	}

	@Test
	public void httpRequestReadsLinesAndSavesTheBody() throws Exception {
		File page = tmp.newFile("page.txt");
		FileWriter w = new FileWriter(page);
		w.write("one\ntwo\nthree\n");
		w.close();
		ExHttpRequest http = new ExHttpRequest();
		assertTrue(http.Open(page.toURI().toString(), null));
		assertEquals("one", http.ReadLine());
		assertEquals("two", http.ReadLine());
		// One line is still unread here; after the third ReadLine the stream is at its end, and
		// Read(1) then gives an empty string.
		assertFalse(http.AtEndOfStream);
		assertEquals("three", http.ReadLine());
		assertTrue(http.AtEndOfStream);
		assertEquals("", http.Read(1));
		File copy = new File(tmp.getRoot(), "copy.txt");
		// SaveAs still writes the full body after every line has been read, so the copy has the
		// page's length.
		http.SaveAs(copy.getPath());
		assertEquals(page.length(), copy.length());

		// An unknown scheme makes Open return false, with a message that starts with the
		// exception's class name, and leaves the request at end of stream.
		assertFalse(http.Open("nope://x", null));
		assertTrue(http.GetErrorMessage(), http.GetErrorMessage().startsWith("MalformedURLException: "));
		assertTrue(http.AtEndOfStream);
	}

	/**
	 * The timeout ends the test if Open waits for bytes that never come.
	 */
	@Test(timeout = 10000)
	public void httpRequestReportsABodyShorterThanItsLength() throws Exception {
		// Port 0 lets the system pick a free port, which is read back with getLocalPort.
		final ServerSocket ss = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = ss.accept();
					// The request is read once before answering. The answer claims 10 bytes of
					// body but sends only the 4 bytes of "half" and then closes.
					s.getInputStream().read(new byte[1000]);
					s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 10\r\n\r\nhalf".getBytes());
					s.close();
				} catch (IOException e) {
				}
			}
		}.start();
		ExHttpRequest http = new ExHttpRequest();
		// The short body makes Open fail, with an EOFException named in the message.
		assertFalse(http.Open("http://127.0.0.1:" + ss.getLocalPort() + "/", null));
		assertTrue(http.GetErrorMessage(), http.GetErrorMessage().startsWith("EOFException: "));
		ss.close();
	}
}
