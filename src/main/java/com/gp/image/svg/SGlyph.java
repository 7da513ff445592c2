package com.gp.image.svg;

import com.gp.image.font.UGlyphParser;

import java.io.IOException;

/**
 * Builds SVG path data from glyph drawing calls.
 */
public final class SGlyph extends UGlyphParser {

    private static final String EMPTY = "";


    // writes out the contents of the glyph
    public void writeTo(SVGOutputStream out) throws IOException {
        // A glyph with no commands writes "M0,0 z", so d is never empty.
        String str = (sb == null)? EMPTY: sb.toString();
        //
        // opens the path tag
        out.tagOpen("path");
        // writes the d value contained by it
        out.write("d", (str.length() == 0)? "M0,0 z": str  );
        // closes the path tag
        out.write('/');
        // Self-closes the path element.
        out.write('>');
    }

    private StringBuffer sb;


    // draws a relative line
    public void line(int dx, int dy) {
        check();
        // y is negated on every command, so dy 5 is written as -5.
        sb.append('l').append(dx).append(',').append(-dy).append(' ');
    }


    // draws a relative vertical line
    public void vline(int dy) {
        check();
        sb.append("v").append(-dy).append(' ');
    }


    // draws a relative horizontal line
    public void hline(int dx) {
        check();
        sb.append("h").append(dx).append(' ');
    }

    public SGlyph(char symbol, byte[] gdata) throws IOException {
        super();
        this.load(symbol, gdata);
    }

    public void curve(int dx1, int dy1, int dx2, int dy2) {
        check();
        // The second point is the sum of both offsets. (2,3),(4,1) gives "q2,-3 6,-4".
        sb.append("q").append(dx1).append(',')
        .append(-dy1).append(' ')
        .append(dx2+dx1).append(',')
        .append(-dy2-dy1).append(' ');
    }



    private void check() {
        if (sb == null) {
            // Created on the first command, so a glyph with no commands keeps sb null.
            sb = new StringBuffer(2046);
        }
    }

    public void move(int dx, int dy) {
        check();
        // M is absolute in SVG, so these arguments are written as absolute coordinates.
        sb.append('M').append(dx).append(',').append(-dy).append(' ');
    }
}
