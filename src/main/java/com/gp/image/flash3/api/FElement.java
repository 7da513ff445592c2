/*
 * Base for elements that build their tag body in the inherited os. init resets os, writes the id
 * and an optional rectangle, and records the length as mark. getState then reports EMPTY before
 * init or after done, READY while nothing has been written since init, and DIRTY after that.
 */
package com.gp.image.flash3.api;

import java.io.IOException;

public class FElement extends FObject
{
	public int id;
	public static final int EMPTY = 0;
	public static final int READY = 1;
	public static final int DIRTY = 2;
	private long mark;

	public FElement()
	{
		mark = 0L;
	}
	
	public int getState()
	{
		if(mark == 0L)
			return 0;
		// Anything written after init makes the length exceed mark, which is reported as DIRTY.
		if(mark == os.getLength())
			return 1;
		else
			return 2;
	}


	public void done() throws IOException
	{
		mark = 0L;
	}

	public void init(int i, FRectangle fRectangle) throws IOException
	{
		id = i;
		os.reset();
		os.writeUI16(i);
		if(fRectangle != null)
			os.writeRect(fRectangle);
		mark = os.getLength();
	}
}
