/*
 * Keeps a record body in a byte buffer and writes it after a 16-bit header of type shifted left
 * six plus length; lengths over 62 store 63 and a 32-bit length. Type 4, length 10 gives 266.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FByteArrayOutputStream;
import com.gp.image.flash3.io.FOutputStream;

import java.io.IOException;

public class FObject {
	final FByteArrayOutputStream os;

	public final void writeTo (int type, FOutputStream fos) throws IOException {
		int length = (os == null ? 0 : os.getPosition ());

		boolean longHeader = length > 62;

		if (os.getBufferSize () > 62) {
			longHeader = true;
		}
			
		fos.writeUI16 ((type << 6) | (longHeader ? 63 : length));
		
		if (longHeader) {
			fos.writeUI32 (length);
		}
		
		if (os != null) {
			os.copyTo (fos);
		}
	}
	
	public FObject () {
		os = new FByteArrayOutputStream ();
	}
	
	public FObject (int preferredSize) {
		os = new FByteArrayOutputStream (preferredSize);
	}
}
