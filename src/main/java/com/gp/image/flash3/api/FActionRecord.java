/*
 * Base for action records written into a button's action list, with newGetURL as a factory for
 * GetURL actions.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FOutputStream;

import java.io.IOException;

public abstract class FActionRecord
{
	public static final FActionRecord newGetURL(String url, String target)
	{
		return new FGetURLAction(url, target);
	}
	
	public FActionRecord()
	{
	}
	
	public abstract int getTag();
	public abstract int getLen();
	
	public void writeTo(FOutputStream fOutputStream) throws IOException
	{
		// Records that have a body set the 0x80 bit and add a 16-bit length. Tag 3 with length 10
		// writes 0x83 and then 10, while a zero-length record is the tag byte alone.
		if(getLen() != 0)
		{
			fOutputStream.writeUI8(0x80 | getTag());
			fOutputStream.writeUI16(getLen());
		} else
		{
			fOutputStream.writeUI8(getTag());
		}
	}
}
