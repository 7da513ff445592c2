/*
 * Fetches a URL's whole body into memory, then exposes it as text through line, character and
 * whole-body reads. Open must succeed before ReadLine, Read, Skip or SkipLine, since they use the
 * reader it builds; ReadAll and SaveAs use the raw bytes instead. ReadLine reads one line ahead,
 * so AtEndOfStream turns true as the last line is returned. Open does not throw on failure: it
 * returns false and records a short message for GetErrorMessage.
 */
package com.gp.image;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ExHttpRequest{
	private String errmsg = new String();
	private byte[] bytes = null;
	private LineNumberReader rdr;
	private String nextline;
    public boolean AtEndOfStream = false;
	/**
	 * Keeps only the simple class name, so a java.net.MalformedURLException becomes
	 * "MalformedURLException: " followed by its message.
	 */
	private void SetErrorMessage(Exception e) {
		String s = e.getClass().getName();
		if (s.indexOf('.') != -1) {
			s = s.substring(s.lastIndexOf('.') + 1);
		}
		errmsg = s+ ": " + e.getMessage();
	}
	public void Skip(int nSkip) throws IOException{
		rdr.skip(nSkip);
	}
	/**
	 * The buffered lookahead line is returned first, then the next one is read ahead so
	 * AtEndOfStream is known before the caller asks.
	 */
	public String ReadLine() throws IOException {
		String r;
		if (nextline == null)
			r = rdr.readLine();
		else
			r = nextline;
		nextline = rdr.readLine();
		AtEndOfStream = nextline == null;
		return r;
	}
	public void SaveAs(String filename) throws IOException {
		if (bytes != null) {
			FileOutputStream op = new FileOutputStream(filename);
			op.write(bytes);
			op.close();
		} else {
			throw new RuntimeException("Cannot save file: " + filename);
		}
	}
	public String GetErrorMessage(){
		return errmsg;
	}

	public void SkipLine() throws IOException{
		ReadLine();
	}

	/**
	 * Returns the full body, decoded with the platform default charset, whatever lines were
	 * already read, and marks the stream as ended.
	 */
	public String ReadAll(){
		AtEndOfStream = true;
		if (bytes != null)
			return new String(bytes);
		return null;
	}
	public void Close() {
	}

	public boolean Open(String fileName, String server) {

		errmsg="";

		int len=0;
		bytes = null;
		URL url;
		try {
			URL u = null;
			// A null or empty server leaves the base null, so fileName must then be an absolute
			// URL; otherwise a relative fileName resolves against the server.
			if (server != null && server.length() !=0 ) {
				u = new URL(server);
			}
			url = new URL(u,fileName);
		} catch (MalformedURLException e) {
			SetErrorMessage(e);
			AtEndOfStream = true;
			return false;
		}
		try {
			URLConnection connection = url.openConnection();
			InputStream connection_in = connection.getInputStream();
			len = connection.getContentLength();
			// A reported length sizes the buffer directly, and a body that ends before it fails;
			// an unknown length (-1) copies byte by byte until end of stream.
			if (len > 0) {
				bytes = new byte[len];
				int offset = 0;
				while (offset < len) {
					int read = connection_in.read(bytes, offset, len - offset);
					if (read == -1) {
						throw new EOFException("Body ends after " + offset + " of " + len + " bytes");
					}
					offset += read;
				}
			} else {
				ByteArrayOutputStream to_bos = new ByteArrayOutputStream();
				for (int ch = connection_in.read(); ch != -1; ch = connection_in
						.read()) {
					to_bos.write(ch);
				}
				bytes = to_bos.toByteArray();
			}
		} catch (IOException e) {
			SetErrorMessage(e);
            AtEndOfStream = true;
			// Clearing bytes makes ReadAll return null and SaveAs throw after a failed Open.
			bytes = null;
			return false;
		}
		// Resetting nextline keeps a reopened stream from returning a lookahead line left over
		// from the previous body.
		rdr = new LineNumberReader(new StringReader((new String(bytes))));
		nextline = null;
		return true;
	}
	/**
	 * A short read sets AtEndOfStream: asking for 10 chars with 6 left returns those 6 and sets
	 * it, and a read at end (-1) gives an empty string.
	 */
	public String Read(int nChrs) throws IOException{
		char res[] = new char[nChrs];
		int n = rdr.read(res);
        AtEndOfStream = n < nChrs;
        return n == -1 ? "" : new String(res,0,n);
	}

}
