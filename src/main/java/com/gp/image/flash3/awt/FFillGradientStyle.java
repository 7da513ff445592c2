/*
 * Describes a linear or radial gradient fill as a type code, a matrix that fits the gradient to
 * the shape, and parallel arrays of ratio stops and colors. Both constructors build the matrix,
 * either from a bounding box (init0) or, for a polygon of exactly four points, from its edges
 * (init1). writeTo emits only the stops whose color is non-null, while equalsTo compares type,
 * matrix and every ratio and color pair.
 */
package com.gp.image.flash3.awt;

import com.gp.image.flash3.api.FMatrix;
import com.gp.image.flash3.io.FOutputStream;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;

class FFillGradientStyle
    extends
        FFillStyle {
    public int type;

    public FMatrix matrix;

    public int[] ratios;

    public Color[] colors;

    /**
     * Writes the type, the matrix and a count byte of the entries with a color, then a ratio byte
     * and a color per such entry. colors must have at least as many entries as ratios.
     */
    public void writeTo(final FOutputStream output)
        throws IOException {
        output.writeUI8(type);
        matrix.write(output);
        int count = 0;
        for (int i = 0; i < ratios.length; i++) {
            if (colors[i] != null) {
                count++;
            }
        }
        output.writeUI8(count);

        // Example: ratios {0, 128, 255} with colors {red, null, blue} write a count of 2, then 0
        // with red and 255 with blue.
        for (int i = 0; i < ratios.length; i++) {
            if (colors[i] == null) {
                continue;
            }

            output.writeUI8(ratios[i]);
            output.writeColor(colors[i]);
        }
    }//writeTo()

    public int hashCode() {
        // Ratios and colors stay out of the hash; styles equal under equalsTo share type and
        // matrix, so they still hash alike.
        return type | matrix.hashCode();
    }

    public FFillGradientStyle(
        final int x,
        final int y,
        final int width,
        final int height,
        final int[] ratios,
        final Color[] colors,
        final boolean bRadial,
        final boolean bRotate
    ) {
        super();
        this.ratios = ratios;
        this.colors = colors;
        this.type = bRadial ? FILL_RADIAL_GRADIENT : FILL_LINEAR_GRADIENT;
        init0(x, y, width, height, bRotate);
    }//FFillGradientStyle()

    public FFillGradientStyle(
        final Polygon polygon,
        final int[] ratios,
        final Color[] colors,
        final boolean bRadial,
        final boolean bRotate
    ) {
        super();
        this.ratios = ratios;
        this.colors = colors;
        this.type = bRadial ? FILL_RADIAL_GRADIENT : FILL_LINEAR_GRADIENT;

        // Exactly four points use the polygon's own edges; any other count falls back to its
        // axis-aligned bounding rectangle.
        if (polygon.npoints != 4) {
            final Rectangle bounds = polygon.getBounds();
            init0(bounds.x, bounds.y, bounds.width, bounds.height, bRotate);
        } else {
            init1(polygon, bRotate);
        }
    }//FFillGradientStyle()

    /**
     * Builds the gradient matrix from a bounding box in pixels; coordinates are in twips.
     */
    private void init0(
        final int x,
        final int y,
        final int width,
        final int height,
        final boolean bRotate
    ) {
        // The center is in twentieths of a pixel: x 10 and width 100 give 10*20 + 100*10 = 1200,
        // which is pixel 60.
        final int cx = x * 20 + width * 10;
        final int cy = y * 20 + height * 10;
        // The radial factor 32 * 431 / 248 evaluates to 55 under integer division and the linear
        // factor is 40, so width 100 gives 5500 or 4000.
        final int w = width * ((type == FILL_RADIAL_GRADIENT) ? (32 * 431 / 248) : 40);
        final int h = height * ((type == FILL_RADIAL_GRADIENT) ? (32 * 431 / 248) : 40);

        this.matrix = type == FILL_RADIAL_GRADIENT
            ? new FMatrix(w, h, 0, 0, cx, cy)
            : bRotate
                ? new FMatrix(0, 0, h, 65536, cx, cy)
                : new FMatrix(w, 65536, 0, 0, cx, cy);
    }//init0()

    /**
     * Builds the gradient matrix from the edges of a four-point polygon.
     */
    private void init1(final Polygon polygon, boolean bRotate) {

        // Summing the four corners and multiplying by 5 yields their average times 20: x values 0,
        // 100, 100, 0 sum to 200, and 200 * 5 = 1000 = 50 * 20.
        int cx = 0;
        int cy = 0;
        int i = 0;

        do {
            cx += polygon.xpoints[i];
            cy += polygon.ypoints[i];
        } while (++i < 4);

        // Edge vectors run from point 0 to point 1 and from point 0 to point 3, and are each
        // scaled by 40 as the box sizes are in init0.
        final int xx = polygon.xpoints[1] - polygon.xpoints[0];
        final int xy = polygon.ypoints[1] - polygon.ypoints[0];
        final int yx = polygon.xpoints[3] - polygon.xpoints[0];
        final int yy = polygon.ypoints[3] - polygon.ypoints[0];

        this.matrix = new FMatrix(yx*40, xy*40, yy*40, xx*40, cx * 5, cy * 5);
    }//init1()

    boolean equalsTo(final FFillStyle other) {
        if (!(other instanceof FFillGradientStyle)) {
            return false;
        }

        final FFillGradientStyle that = (FFillGradientStyle)other;

        if (this.type != that.type
            || !this.matrix.equals(that.matrix)
            || this.ratios.length != that.ratios.length) {
            return false;
        }

        // colors is indexed up to ratios.length here as well, so it must be at least that long;
        // two null colors at the same index count as equal.
        for (int i = 0; i < this.ratios.length; i++) {
            if (this.ratios[i] != that.ratios[i]
                || (this.colors[i] == null ? that.colors[i] != null : !this.colors[i].equals(that.colors[i]))) {
                return false;
            }
        }

        return true;
    }//equalsTo()

 }//class FFillGradientStyle
