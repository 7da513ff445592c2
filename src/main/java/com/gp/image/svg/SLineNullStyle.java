/*
 * Line style that suppresses the outline by writing stroke none.
 */
package com.gp.image.svg;

import java.io.IOException;

final class SLineNullStyle extends SLineStyle
{
	public void writeTo(SVGOutputStream stream)  throws IOException {
		stream.write("stroke", "none");
	}
}
