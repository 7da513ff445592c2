/*
 * Fill style that writes fill none, so shapes show only their outline.
 */
package com.gp.image.svg;

import java.io.IOException;

class SNullFillStyle extends SFillStyle
{
	public void writeTo(SVGOutputStream os)  throws IOException {
		os.write("fill", "none");
		
	}
	
}
