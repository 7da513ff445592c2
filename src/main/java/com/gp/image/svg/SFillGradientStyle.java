/*
 * Represents a linear or radial gradient fill. defineIn writes the definition once under its id,
 * and writeTo writes a fill attribute that points at that id. Ratios and colors are parallel
 * arrays with one stop per index. The optional transform is either SMatrix.RTTD or one built from
 * the edge slopes of a four-point polygon.
 */
package com.gp.image.svg;

import java.awt.Color;
import java.awt.Polygon;
import java.io.IOException;

class SFillGradientStyle extends SFillStyle  {
    public String name;
    public int type;
    public int[] ratios;


    //
    // Color objects to be used
    public Color[] colors;


    public SMatrix matrix;


    private static final int FILL_LINEAR_GRADIENT = 1;
    private static final int FILL_RADIAL_GRADIENT = 2;


    /**
     * Throws when name is null; the argument constructors never set it, so name must be assigned
     * before this is called.
     */
    public void writeTo(SVGOutputStream out) throws IOException {
        if (name != null) {
            out.write("fill", "url(#"+name+")");
        }
        else throw new RuntimeException("Gradient must be defined before it is used");
    }

    /**
     * Hashes on type alone, which stays consistent with equalsTo because that method requires
     * equal types.
     */
    public int hashCode() {
        return type;
    }

    /**
     * Used for SFillStyle.EMPTY: it has the name "dummy" and no stops.
     */
    SFillGradientStyle() {
        name = "dummy";
        ratios = new int[0];
        colors = new Color[0];
    }

    SFillGradientStyle(int x1, int y1, int x2, int y2,
                       int[] ratios,
                       Color[]  colors,
                       boolean isRadial,
                       boolean hasMatrix) {
        this.ratios = ratios;
        this.colors = colors;
        this.type = isRadial? FILL_RADIAL_GRADIENT: FILL_LINEAR_GRADIENT;
        if (hasMatrix) {
            matrix = SMatrix.RTTD;
        }
    }



    SFillGradientStyle(Polygon p,
                       int[] ratios,
                       Color[]  colors,
                       boolean isRadial,
                       boolean hasMatrix) {
        this.ratios = ratios;
        this.colors = colors;
        this.type = isRadial? FILL_RADIAL_GRADIENT: FILL_LINEAR_GRADIENT;
        // A polygon without exactly four points gets no skew; matrix becomes RTTD or null
        // depending on hasMatrix.
        if (p.npoints != 4) {
            this.matrix = hasMatrix? SMatrix.RTTD: null;
            return;
        }

        //
        // skew factors are derived from the edges of the four-point polygon
        double xdiff1 = p.xpoints[1] - p.xpoints[0];
        double ydiff1 = p.ypoints[1] - p.ypoints[0];
        double xdiff2 = p.xpoints[3] - p.xpoints[0];
        double ydiff2 = p.ypoints[3] - p.ypoints[0];
        // Points (0,0),(10,5),..,(4,8) give factors 5/10=0.5 and 4/8=0.5; a rectangle gives 0 and 0.
        matrix = new SMatrix(1,
                             1,
                             ydiff1/xdiff1,
                             xdiff2/ydiff2,
                             0,
                             0);
    }




    /**
     * Only linear gradients write anything; for radial ones the method returns before any output.
     */
    public void defineIn(SVGOutputStream out) throws IOException {
        if (type ==   FILL_LINEAR_GRADIENT) {
            out.tagOpen("linearGradient");
        }
        else return;
        out.write("id", name);
        if (matrix != null) {
            // A matrix equal to SMatrix.NULL writes no gradientTransform attribute.
            if (!matrix.equals(SMatrix.NULL)) {
                matrix.writeTo(out, "gradientTransform");
            }
        }
        out.write(">\n");


        //
        // intervals and color objects are 1 to 1 related
        // ratio can range 0-255
        // stop offset can range 0-100%
        for (int I=0; I<ratios.length; I++) {
            out.write('\t');
            out.tagOpen("stop");
            // Integer division by 255, so ratio 128 gives 50% and ratio 255 gives 100%.
            out.percent("offset", (100*ratios[I])/255);
            // colors[I] pairs with ratios[I], so colors must be at least as long as ratios.
            out.write("stop-color", colors[I]);
            out.tagClose();
            out.write('\n');
        }
        out.write("</linearGradient>\n");
    }


    public boolean equalsTo(SFillStyle obj) {
        if (obj instanceof SFillGradientStyle) {
            SFillGradientStyle g = (SFillGradientStyle)obj;
            // Matrix and name are not compared, so two gradients differing only in transform count
            // as equal.
            if (type  == g.type && ratios.length == g.ratios.length) {
                for (int I=0; I<ratios.length; I++) {
                    if (ratios[I] != g.ratios[I] || !colors[I].equals(g.colors[I])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

}
