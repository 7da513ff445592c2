/*
 * Serves cached images over HTTP. Callers pass an id or a description, which is resolved through
 * the inherited iget or bget. The private writeBytesTo then sends the bytes with their MIME type
 * and length. The other public methods return the raw bytes instead of writing a response.
 */
package com.gp.image;

import com.gp.image.server.IcDescription;
import com.gp.image.server.cache.IcImage;
import com.gp.webcharts3D.ChartApplet;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class JSPServerComponent extends ExServerComponent
{
	public void writeCachedBytesTo(String id, HttpServletResponse response) throws IOException
	{
		writeBytesTo(iget(id), response);
	}

	public void writeBytesTo(IcDescription dsc, HttpServletResponse response) throws IOException
	{
		writeBytesTo(iget(dsc), response);
	}
	
	private void writeBytesTo(IcImage image, HttpServletResponse response) throws IOException
	{
		byte bytes[] = getBytes(image);
		if(image.no_cache)
		{
			// A past Expires date together with no-cache tells browsers and proxies not to reuse
			// the image.
			response.setHeader("Expires", "Sat, 01 Jan 2000 00:00:00 GMT");
			response.setHeader("Cache-control", "no-cache");
		}
		response.setContentType(mime.getMimeType(image.type));
		// The length is taken from the byte array fetched above, so it matches exactly what is
		// written below.
		response.setHeader("Content-Length", Integer.toString(bytes.length));
		OutputStream out = response.getOutputStream();
		out.write(bytes);
		// Closing the stream ends the response body, so nothing can be written to this response
		// afterwards.
		out.close();
	}
	
	public byte[] getCachedBytes(String id) throws IOException
	{
		return bget(id);
	}

    public byte[] getChartBytes(ChartApplet chart, String type) throws Exception
    {
        return getImageBytes(chart, type);
    }

    public byte[] getBytes(IcDescription dsc) throws IOException
	{
	    return bget(dsc);
	}
}
