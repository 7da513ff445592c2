/*
 * GetURL action record, tag 3: after the header from FActionRecord, the URL and target bytes are
 * each written with a zero terminator. getLen adds 2 for those terminators, and a null argument
 * becomes an empty string.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FOutputStream;

import java.io.IOException;

class FGetURLAction extends FActionRecord
{
	private byte[] url;
	private byte[] target;
	
	public void writeTo(FOutputStream dos) throws IOException
	{
		super.writeTo(dos);		
		dos.write(url); dos.writeUI8(0);				
		dos.write(target); dos.writeUI8(0);				
	}
	public int getLen(){ return url.length + target.length + 2; }
	public int getTag(){ return 3; }
	
	public FGetURLAction(String url, String target)
	{
		// getBytes uses the platform default charset.
		this.url = (url == null) ? new byte[]{} : url.getBytes();
		this.target = (target == null) ? new byte[]{} : target.getBytes();
	}
}
