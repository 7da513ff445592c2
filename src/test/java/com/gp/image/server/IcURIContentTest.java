/*
 * Feeds ucnt URIs of several schemes through IcDescription and a shared IcImageServer, then reads
 * the content back from the image map's links. There the href template $rowLabel=$value puts each
 * row's label and value into its link. The sources are an in-memory H2 table over JDBC, a local
 * QuoteServer reached through the HTTP proxy properties, a property stored by name, and a file in
 * the Data directory mapped to the temporary folder.
 */
package com.gp.image.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gp.image.ServerRoot;
import com.gp.image.server.samples.QuoteServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IcURIContentTest {
	/**
	 * A class rule keeps the folder alive for every test, because start maps the Data directory
	 * onto it.
	 */
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	private static IcProperties props;
	private static IcImageServer server;

	@BeforeClass
	public static void start() throws Exception {
		props = ServerRoot.properties();
		props.vdTable.define("Data", tmp.getRoot().getPath());
		server = new IcImageServer(props);
	}

	private static String map(String ucnt) {
		IcDescription d = new IcDescription(props, "href=" + IcQueryString.escape("$rowLabel=$value") + "&ucnt=" + IcQueryString.escape(ucnt));
		return server.getImage(d).getImageMap();
	}

	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void dbContentComesFromTheTable() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while any connection opens and
		// closes, so the server's own connection to the same database name sees this table.
		Connection c = DriverManager.getConnection("jdbc:h2:mem:sales;DB_CLOSE_DELAY=-1", "sa", "");
		Statement s = c.createStatement();
		s.execute("CREATE TABLE SALES(REGION VARCHAR(20), Q1 INT, Q2 INT)");
		s.execute("INSERT INTO SALES VALUES('North', 12, 17), ('South', 8, 5)");
		String db = "db:<XML connect='jdbc:h2:mem:sales' username='sa' password=''>";
		String map = map(db + "SELECT REGION, Q1, Q2 FROM SALES ORDER BY REGION</XML>");
		// Two regions with two value columns give four areas, with REGION as the row label.
		assertEquals(4, map.split("<AREA").length - 1);
		assertTrue(map, map.indexOf("North=12") != -1 && map.indexOf("North=17") != -1 && map.indexOf("South=5") != -1);

		IcDescription bad = new IcDescription(props, "ucnt=" + IcQueryString.escape(db + "SELECT NOPE FROM SALES</XML>"));
		// A failing query does not throw here; its content becomes XML with an exception
		// attribute, and the resulting image has no map.
		assertTrue(bad.xcnt, bad.xcnt.startsWith("<XML exception='"));
		assertEquals("", server.getImage(bad).getImageMap());
		c.close();
	}

	@Test
	public void quoteContentComesFromTheQuoteServer() throws Exception {
		File data = tmp.newFile("quotes.csv");
		// The XYZ line has no price column.
		write(data, "Symbol,Date,Open,High,Price\nIBM,2026-12-16,150.00,152.50,151.25\nMSFT,2026-12-16,410.00,415.00,412.50\nXYZ,N/A\n");
		HttpServer quotes = new QuoteServer(data.getPath()).start(0);
		// The standard proxy properties send the quote request to the local server, whatever host
		// it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(quotes.getAddress().getPort()));
		try {
			// a symbol without a price is left out
			String map = map("quote:s=IBM+XYZ+MSFT");
			// The closing quote after 412.5 requires the value to be written without the trailing
			// zero of 412.50.
			assertTrue(map, map.indexOf("IBM=151.25") != -1 && map.indexOf("MSFT=412.5\"") != -1);
		} finally {
			// The proxy settings are removed so later HTTP use in the same JVM goes direct.
			System.getProperties().remove("http.proxyHost");
			System.getProperties().remove("http.proxyPort");
			quotes.stop(0);
		}
	}

	@Test
	public void wcisAndFileContent() throws Exception {
		// A wcis: URI reads content stored under that property name.
		props.setProperty("sales", "<XML><ROW a='3'>Kept</></XML>");
		assertTrue(map("wcis:sales").indexOf("Kept=3") != -1);
		write(new File(tmp.getRoot(), "sales.xml"), "<XML><ROW a='6'>Filed</></XML>");
		assertTrue(map("Data/sales.xml").indexOf("Filed=6") != -1);
		try {
			// A path that climbs out of Data through .. must be refused with this message.
			new IcDescription(props).ucnt("Data/../../sales.xml");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("refers to the non-secure location"));
		}
	}
}
