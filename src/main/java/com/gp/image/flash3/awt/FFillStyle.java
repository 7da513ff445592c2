/*
 * Base type for fill styles: static factories pick the solid, gradient or bitmap subclass from the
 * arguments, and each subclass writes its own bytes through writeTo. equals is final here and
 * hands the comparison to the subclass's equalsTo, and each subclass supplies the matching
 * hashCode.
 */
package com.gp.image.flash3.awt;

import com.gp.image.flash3.api.FCloneable;
import com.gp.image.flash3.api.FMatrix;
import com.gp.image.flash3.api.FWriteable;
import com.gp.image.flash3.io.FOutputStream;

import java.awt.Color;
import java.awt.Polygon;
import java.io.IOException;

public abstract class FFillStyle
    implements
        FWriteable,
        FCloneable,
        Cloneable {

    /**
     * These are single shared instances; FGraphics.clearRect passes White directly to a shape.
     */
    public static final FFillStyle White = new FFillSolidStyle(Color.white);

    public static final FFillStyle Black = new FFillSolidStyle(Color.black);

    public static final FFillStyle Red = new FFillSolidStyle(Color.red);

    public static final FFillStyle Green = new FFillSolidStyle(Color.green);

    public static final FFillStyle Blue = new FFillSolidStyle(Color.blue);

    public static final FFillStyle Cyan = new FFillSolidStyle(Color.cyan);

    public static final FFillStyle Magenta = new FFillSolidStyle(Color.magenta);

    public static final FFillStyle Yellow = new FFillSolidStyle(Color.yellow);

    /**
     * Fill type codes; each subclass writes one of them as the first byte of its serialized form.
     */
    static final int FILL_SOLID = 0X00;

    static final int FILL_LINEAR_GRADIENT = 0X10;

    static final int FILL_RADIAL_GRADIENT = 0X12;

    static final int FILL_TILED_BITMAP = 0X40;

    static final int FILL_CLIPPED_BITMAP = 0X41;

    public abstract void writeTo(FOutputStream output)
        throws IOException;

    public static final FFillStyle newFillStyle(final Color color) {
        return new FFillSolidStyle(color);
    }//newFillStyle()

    public static final FFillStyle newFillStyle(
        final Polygon polygon,
        final int[] ratios,
        final Color[] colors,
        final boolean bRadial,
        final boolean bRotate
    ) {
        return new FFillGradientStyle(polygon, ratios, colors, bRadial, bRotate);
    }//newFillStyle()

    public static final FFillStyle newFillStyle(
        final int x,
        final int y,
        final int width,
        final int height,
        final int[] ratios,
        final Color[] colors,
        final boolean bRadial,
        final boolean bRotate
    ) {
        return new FFillGradientStyle(
            x, y, width, height, ratios, colors, bRadial, bRotate);
    }//newFillStyle()

    /**
     * The parameter order differs from the FFillBitmapStyle constructor, which takes the id before
     * the matrix.
     */
    public static final FFillStyle newFillStyle(
        final FMatrix matrix,
        final int id,
        final boolean bClip
    ) {
        return new FFillBitmapStyle(id, matrix, bClip);
    }//newFillStyle()

    public final boolean equals(final Object object) {
        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        // Calls equalsTo on the argument with this as the parameter; since every equalsTo first
        // checks the other's subclass, styles of different kinds never compare equal.
        return object instanceof FFillStyle
            ? ((FFillStyle)object).equalsTo(this)
            : false
            ;
    }//equals()

    public final Object copy() {
        try {
            // Object.clone copies fields one by one, so the copy shares ratio and color arrays,
            // colors and matrices with the original.
            return this.clone();
        } catch (CloneNotSupportedException e) {
        }

        //Unreachable code
        return null;
    }//copy()

    abstract boolean equalsTo(final FFillStyle other);

}//class FFillStyle
