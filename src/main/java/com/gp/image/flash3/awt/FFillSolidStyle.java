/*
 * Describes a single-color fill, written as the FILL_SOLID code followed by the color; equality
 * and hashing use only that color.
 */
package com.gp.image.flash3.awt;

import com.gp.image.flash3.io.FOutputStream;

import java.awt.Color;
import java.io.IOException;

class FFillSolidStyle
    extends
        FFillStyle {
    /**
     * Public and mutable: FGraphics.setColor rewrites it in place, so later writes of the same
     * instance use the new color.
     */
    public Color color;

    public void writeTo(final FOutputStream output) throws IOException {
        output.writeUI8(FILL_SOLID);
        output.writeColor(color);
    }//writeTo()

    public FFillSolidStyle(final Color color) {
        super();
        this.color = color;
    }//FFillSolidStyle()

    public int hashCode() {
        return color.hashCode();
    }

    boolean equalsTo(final FFillStyle other) {
        if (!(other instanceof FFillSolidStyle)) {
            return false;
        }

        return ((FFillSolidStyle)other).color.equals(this.color);
    }//equalsTo()

}// class FFillSolidStyle
