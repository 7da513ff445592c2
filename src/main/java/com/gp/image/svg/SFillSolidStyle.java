/*
 * Fills a shape with one solid Color, written as the SVG fill attribute.
 */
package com.gp.image.svg;

import java.awt.Color;
import java.io.IOException;

class SFillSolidStyle extends SFillStyle {
    public Color color;


    public void writeTo(SVGOutputStream out) throws IOException {
        out.write("fill", color);
    }

    public SFillSolidStyle(Color color) {
        this.color = color;
    }

}
