/*
 * Holds a stroke colour and width and writes them as SVG attributes.
 */
package com.gp.image.svg;

import java.awt.Color;
import java.io.IOException;

/**
 * Writes the SVG stroke and, when wider than 1, stroke-width attributes.
 */
public class SLineStyle
{
    /**
     * Shared instances: NULL writes no outline, and Black is a 1-pixel black stroke.
     */
    public final static SLineStyle NULL  = new SLineNullStyle();
    public final static SLineStyle Black = new SLineStyle();

	public Color 	color=Color.black;
	
	public int		width=1;
	
	SLineStyle() {}
	
	public static final SLineStyle newLineStyle(Color color) {
		SLineStyle style = new SLineStyle();
		style.color = color;
		return style;
	}

	public void writeTo(SVGOutputStream stream)  throws IOException {
		stream.write("stroke", color);
		// The default width of 1 is left out.
		if(width>1)
		    stream.write("stroke-width", width);
	}
 }
