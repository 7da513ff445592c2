/*
 * Builds a button tag body in the inherited os after init has written the id. Button records and
 * actions are gathered in Vectors and serialized only by done, so init, the add calls and done
 * must run in that order.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FByteArrayOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class FButton extends FElement
{
	public Vector buttons;
	public Vector actions;

	public void addButton(FButtonRecord fButtonRecord)
	{
		buttons.addElement(fButtonRecord);
	}

	public void addAction(FActionRecord fActionRecord)
	{
		actions.addElement(fActionRecord);
	}

	/**
	 * Writes a zero byte and then a 16-bit offset to the actions. Next come the button records,
	 * buffered first so their size is known, plus a zero end byte, then two fixed 16-bit values,
	 * each action and a final zero byte.
	 */
	public void done() throws IOException
	{
		os.writeUI8(0);
		FByteArrayOutputStream fByteArrayOutputStream = new FByteArrayOutputStream();
		FButtonRecord fButtonRecord;
		for(Enumeration enumeration = buttons.elements(); enumeration.hasMoreElements(); fButtonRecord.writeTo(fByteArrayOutputStream))
			fButtonRecord = (FButtonRecord)enumeration.nextElement();

		fByteArrayOutputStream.writeUI8(0);
		// The offset counts its own two bytes: 19 bytes of records plus the end byte give 22.
		os.writeUI16((int)fByteArrayOutputStream.getLength() + 2);
		fByteArrayOutputStream.copyTo(os);
		os.writeUI16(0);
		os.writeUI16(8);
		FActionRecord fActionRecord;
		for(Enumeration enumeration1 = actions.elements(); enumeration1.hasMoreElements(); fActionRecord.writeTo(os))
			fActionRecord = (FActionRecord)enumeration1.nextElement();

		os.writeUI8(0);
		super.done();
	}

	/**
	 * Passes no rectangle and clears both lists, so one FButton can be reused for several buttons.
	 */
	public void init(int i) throws IOException
	{
		id = i;
		super.init(i, null);
		buttons.removeAllElements();
		actions.removeAllElements();
	}

	public FButton()
	{
		buttons = new Vector();
		actions = new Vector();
	}
}
