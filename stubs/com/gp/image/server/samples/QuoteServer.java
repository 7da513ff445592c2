// Stand-in for the outside quote server that IcURIQuoteSample reads
// (http://chart.yahoo.com/table.csv?...), which cannot be reached here.
package com.gp.image.server.samples;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * An HTTP proxy on 127.0.0.1 that answers every request with quotes in CSV: the header line of
 * the data file, then the data file's line of each symbol that the query's s= parameter names
 * (separated by '+', ',' or spaces). The data file holds a header line, then one line per
 * symbol: SYMBOL,...,...,...,PRICE. The sample reaches it with the JVM settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
 *
 * QuoteServer data-file [port]
 */
public class QuoteServer implements HttpHandler {
	private final String header;
	private final Hashtable lines = new Hashtable();

	public QuoteServer(String dataFile) throws IOException {
		LineNumberReader r = new LineNumberReader(new FileReader(dataFile));
		try {
			header = r.readLine();
			for (String l; (l = r.readLine()) != null;)
				if (l.indexOf(',') > 0) lines.put(l.substring(0, l.indexOf(',')).trim().toUpperCase(), l);
		} finally {
			r.close();
		}
	}

	/**
	 * Starts serving on 127.0.0.1; port 0 takes a free one.
	 */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		StringBuffer csv = new StringBuffer(header).append('\n');
		String query = exchange.getRequestURI().getRawQuery();
		for (StringTokenizer params = new StringTokenizer(query == null ? "" : query, "&"); params.hasMoreTokens();) {
			String p = params.nextToken();
			if (!p.startsWith("s=")) continue;
			for (StringTokenizer symbols = new StringTokenizer(URLDecoder.decode(p.substring(2), "ISO-8859-1"), "+, "); symbols.hasMoreTokens();) {
				Object line = lines.get(symbols.nextToken().toUpperCase());
				if (line != null) csv.append(line).append('\n');
			}
		}
		byte[] body = csv.toString().getBytes("ISO-8859-1");
		exchange.getResponseHeaders().set("Content-Type", "text/csv");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] arg) throws IOException {
		HttpServer server = new QuoteServer(arg[0]).start(arg.length > 1 ? Integer.parseInt(arg[1]) : 0);
		System.out.println("Quotes on 127.0.0.1:" + server.getAddress().getPort());
	}
}
