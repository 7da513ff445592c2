/*
 * Base for SVG fill styles that write themselves as attributes to an SVGOutputStream. Its static
 * factories choose the solid or gradient subclass from the arguments given.
 */
package com.gp.image.svg;

import java.awt.Color;
import java.awt.Polygon;
import java.io.IOException;

public abstract class SFillStyle  {

    //
    // null style
    public static final SFillStyle NULL = new SNullFillStyle();


    /**
     * A gradient built by the no-argument constructor: it is named "dummy" and has no ratios or
     * colors, so defining it writes no stop elements.
     */
    public static final SFillStyle EMPTY = new SFillGradientStyle();

    public abstract void writeTo(SVGOutputStream out) throws IOException;




    //
    // for all solid colored polygons
    public static final SFillSolidStyle newFillStyle(Color color) {
        return new SFillSolidStyle(color);
    }


    //
    // for producing fill styles of gradient nature
    public static final SFillGradientStyle newFillStyle(int x1, int y1,
                                                        int x2, int y2,
                                                        int[] ratios,
                                                        Color[] colors,
                                                        boolean isRadial,
                                                        boolean hasMatrix) {
        // Both gradient factories hand their arrays to the new style without copying, so later
        // changes to those arrays change the fill.
        return new SFillGradientStyle(x1, y1, x2, y2, ratios, colors, isRadial, hasMatrix);
    }




    //
    // for producing fill styles of gradient nature
    public static final SFillGradientStyle newFillStyle(Polygon p,
                                                        int[] ratios,
                                                        Color[] colors,
                                                        boolean isRadial,
                                                        boolean hasMatrix) {
        // Goes through the polygon constructor, which derives a skew matrix when p has exactly
        // four points.
        return new SFillGradientStyle(p, ratios, colors, isRadial, hasMatrix);
    }


}
