/*
 * Fetches comma-separated quote data from a public web service, appending the request text to a
 * fixed query, and turns each data line into an XML row holding the symbol and price. An I/O
 * failure becomes an XML element whose exception attribute carries the message, with single quotes
 * turned into double quotes.
 */
package com.gp.image.server.samples;

import com.gp.image.server.IcURIExtensionInterface;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.StringTokenizer;

public class IcURIQuoteSample implements IcURIExtensionInterface {
    public String xml(String text) {
        try {
            return getXml("http://chart.yahoo.com/table.csv?x=.csv&q=q&y=0&" + text);
        } catch ( IOException ee ) {
            return "<XML exception='" + ee.toString().replace('\'', '"') + "'/>";
        }
    }

    private void getQuotes(StringBuffer buffer, LineNumberReader lnr) throws IOException {
        for ( String line; (line = lnr.readLine()) != null; ) {
            StringTokenizer st = new StringTokenizer(line, ",");
            // a line without the five fields, such as a blank one, has no quote
            if ( st.countTokens() < 5 ) continue;
            String symbol;
            String price;
            
            symbol = st.nextToken();
            st.nextToken();
            st.nextToken();
            st.nextToken();
            // The symbol is the first field and the price the fifth; the three between them are
            // read and dropped.
            price = st.nextToken();
            
            buffer.append("<ROW price='").append(price).append("'>").append(symbol).append("</>\n");
        }

    }

    private String getXml(String address) throws IOException {
        URL url = new URL(address);
        LineNumberReader lnr = new LineNumberReader(new InputStreamReader(url.openStream()));
        StringBuffer buffer = new StringBuffer();

        try {
            // The first line is read and discarded before any row is built.
            lnr.readLine();

            buffer.append("<XML>\n");
            getQuotes(buffer, lnr);
            buffer.append("</>");
        } finally {
            lnr.close();
        }

        return buffer.toString();
    }
}
