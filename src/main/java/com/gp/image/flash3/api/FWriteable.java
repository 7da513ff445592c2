/*
 * FShape writes each stored style through this interface.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FOutputStream;

import java.io.IOException;

public interface FWriteable {
	void writeTo (FOutputStream os) throws IOException;
}
