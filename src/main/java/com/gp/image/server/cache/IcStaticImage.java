/*
 * Holds a message picture drawn by the server as an in-memory byte array: either lines given by
 * the caller or the stack trace of an exception. The image reports itself valid at all times and
 * has no image map.
 */
package com.gp.image.server.cache;

import com.gp.image.server.IcImageServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class IcStaticImage extends IcImage {
    private byte[] bytes;

    public boolean isValid() {
	return true;
    }

    public IcStaticImage(IcImageServer server, Exception exception, String suffix) {
	// An exception picture is always 600 by 440, and the suffix also serves as the image type.
	super(server, suffix, 600, 440);

	StringWriter swriter = new StringWriter();

	exception.printStackTrace(new PrintWriter(swriter));

	Vector vector = new Vector();
	// Splitting the printed trace on newlines gives one message line per trace line; the tokenizer
	// yields no empty tokens, so blank lines vanish.
	StringTokenizer tokenizer = new StringTokenizer(swriter.toString(), "\n");

	while(tokenizer.hasMoreElements())
	    vector.addElement(tokenizer.nextElement());

	String []lines = new String[vector.size()];

	vector.copyInto(lines);

	bytes = server.getMessage(width, height, lines, suffix);
    }	

    public IcStaticImage(IcImageServer server, int width, int height, String []lines, String suffix) {
	super(server, suffix, width, height);
	bytes = server.getMessage(width, height, lines, suffix);
    }

    public boolean isFileImage() {
	return false;
    }

    public byte[] getBytes() {
	return bytes;
    }

    public InputStream getByteStream() {
	return new ByteArrayInputStream(bytes);
    }

    public long length() {
	return bytes.length;
    }

}
