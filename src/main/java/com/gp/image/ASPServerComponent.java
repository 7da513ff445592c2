/*
 * Turns chart images held by the image server into byte arrays wrapped for the ASP response
 * object, or streams them straight into that response. Each lookup goes through the inherited
 * iget/bget helpers, which fetch an image by description or by cached id. The inherited getBytes
 * then reads the image's bytes and frees it.
 */
package com.gp.image;

import com.gp.image.server.IcDescription;
import com.gp.image.server.cache.IcImage;
import com.gp.webcharts3D.ChartApplet;
import com.ms.asp.IResponse;
import com.ms.com.SafeArray;
import com.ms.com.Variant;

import java.io.IOException;

public class ASPServerComponent extends ExServerComponent {
	public void writeCachedBytesTo(String id, IResponse _response) throws IOException {
		writeBytesTo(iget(id),_response);
	}
	/**
	 * Copies the bytes into a new one-dimensional SafeArray of the same length; every
	 * byte-returning method here funnels its array through this.
	 */
	protected SafeArray get(byte[] bytes){
		SafeArray safearray = new SafeArray(17, bytes.length);
		safearray.fromByteArray(bytes);
		return safearray;
	}
	public void writeBytesTo(IcDescription dsc, IResponse _response) throws IOException {
		writeBytesTo(iget(dsc),_response);
	}
	/**
	 * Headers are added before BinaryWrite, and End closes the response so no page output follows
	 * the image.
	 */
	private void writeBytesTo(IcImage image, IResponse _response) {
		SafeArray safearray = get(getBytes(image));
		// For no_cache images, a past Expires date plus no-cache keeps browsers and proxies from
		// reusing the image.
		if (image.no_cache) {
			_response.AddHeader("Expires","Sat, 01 Jan 2000 00:00:00 GMT");
			_response.putCacheControl("no-cache");
		}
		// The upper bound is the last index, so with a zero lower bound 1200 bytes give a bound of
		// 1199 and a header of 1200.
		_response.AddHeader("Content-Length", Integer.toString(safearray.getUBound() +1));
		_response.putContentType(mime.getMimeType(image.type));
		_response.BinaryWrite(new Variant(safearray,true));
		_response.End();
	}
	public SafeArray getCachedBytes(String id) {
		return get(bget(id));
	}
	public SafeArray getChartBytes(ChartApplet chart, String type) throws Exception {
		return get(getImageBytes(chart,type));
	}
	public SafeArray getBytes(IcDescription dsc) {
		return get(bget(dsc));
	}
}
