package com.gp.image;

import com.gp.image.server.IcDescription;
import com.gp.image.server.cache.IcImage;
import com.gp.webcharts3D.ChartApplet;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class JSPServerComponent extends ExServerComponent
{
	public void writeCachedBytesTo(String s, HttpServletResponse httpServletResponse) throws IOException
	{
		writeBytesTo(iget(s), httpServletResponse);
	}

	public void writeBytesTo(IcDescription icDescription, HttpServletResponse httpServletResponse) throws IOException
	{
		writeBytesTo(iget(icDescription), httpServletResponse);
	}
	
	/**
	 * Sends the image as the whole response body and closes the output stream, so nothing more can
	 * be written to this response afterwards.
	 */
	private void writeBytesTo(IcImage icImage, HttpServletResponse httpservletresponse) throws IOException
	{
		byte bytes[] = getBytes(icImage);
		// Images flagged no_cache get a past expiry date plus no-cache so that browsers fetch them
		// again each time.
		if(icImage.no_cache)
		{
			httpservletresponse.setHeader("Expires", "Sat, 01 Jan 2000 00:00:00 GMT");
			httpservletresponse.setHeader("Cache-control", "no-cache");
		}
		((ServletResponse) (httpservletresponse)).setContentType(mime.getMimeType(icImage.type));
		// The length comes from the array that is written next, so the header always matches the
		// body.
		httpservletresponse.setHeader("Content-Length", Integer.toString(bytes.length));
		OutputStream outputstream = ((ServletResponse) (httpservletresponse)).getOutputStream();
		outputstream.write(bytes);
		outputstream.close();
	}
	
	public byte[] getCachedBytes(String s) throws IOException
	{
		return bget(s);
	}

    public byte[] getChartBytes(ChartApplet chartApplet, String s) throws Exception
    {
        return getImageBytes(chartApplet, s);
    }

    public byte[] getBytes(IcDescription icDescription) throws IOException
	{
	    return bget(icDescription);
	}
}
