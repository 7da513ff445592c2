/*
 * Renders a chart into an in-memory byte array and keeps it with the image map and accessible text
 * built from the same chart. The stored array backs getBytes, getByteStream and length, and the
 * image reports itself valid for its whole life.
 */
package com.gp.image.server.cache;

import com.gp.image.server.IcDescription;
import com.gp.image.server.IcImageServer;
import com.gp.webcharts3D.ChartApplet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class IcDramImage extends IcImage {
    private byte[] bytes;

    public boolean isValid() {
	return true;
    }

    public IcDramImage(IcImageServer server, IcDescription description) {
	super(server, description);

	ChartApplet chart = server.popChart(description);

	try {
	    bytes = server.getImageBytes(chart,
					 description.type,
					 description.ratio,
					 description.href,
					 description.target);
	    
	    buildImageMap(chart, description);
	    buildAccessText(chart, description);
	    
	} finally {
	    // Hands the borrowed chart back to the server even when rendering or map building throws.
	    server.pushChart(chart);
	}
    }

    /**
     * Instance are not file based
     */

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
