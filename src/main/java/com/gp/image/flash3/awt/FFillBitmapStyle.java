/*
 * Describes a bitmap fill by the id of a bitmap and a placement matrix, and writes it as a type
 * byte, a 16-bit id and the matrix. The constructor's bClip flag picks the clipped or tiled type
 * code, and equality compares type, id and matrix.
 */
package com.gp.image.flash3.awt;

import com.gp.image.flash3.api.FMatrix;
import com.gp.image.flash3.io.FOutputStream;

import java.io.IOException;

class FFillBitmapStyle
    extends
        FFillStyle {
    public final int type;

    public final int id;

    public final FMatrix matrix;

    public void writeTo(FOutputStream output) throws IOException {
        output.writeUI8(type);
        output.writeUI16(id);
        matrix.write(output);
    }//writeTo()

    public FFillBitmapStyle(final int id, final FMatrix matrix, final boolean bClip) {
        super();
        this.matrix = matrix;
        this.id = id;
        // bClip true gives FILL_CLIPPED_BITMAP (0x41) and false gives FILL_TILED_BITMAP (0x40).
        this.type = bClip ? FILL_CLIPPED_BITMAP : FILL_TILED_BITMAP;
    }//FFillBitmapStyle()

    public int hashCode() {
        return new Integer(type).hashCode()
               | matrix.hashCode()
               | new Integer(id).hashCode();

    }

    boolean equalsTo(final FFillStyle other) {
        if (!(other instanceof FFillBitmapStyle)) {
            return false;
        }

        final FFillBitmapStyle that = (FFillBitmapStyle)other;

        return this.type == that.type
            && this.matrix.equals(that.matrix)
            && this.id == that.id;
    }//equalsTo()

}//class FFillBitmapStyle
