/*
 * Provides one shared SVG device. init wraps each font of an FArchive in an SFontDescription, and
 * newGraphics builds an SGraphics whose SFontManager draws on that shared instance. init must run
 * before newGraphics or getDefaultInstance, since the instance is null until then; each later init
 * replaces it.
 */
package com.gp.image.svg;

import com.gp.image.flash3.api.FArchive;
import com.gp.image.font.UDevice;
import com.gp.image.font.UFontDescriptionInterface;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class SDevice extends UDevice {

    private static SDevice anInst;

    private SFontDescription[] fonts;

    private SDevice(FArchive fa) {
        super(fa);
        fonts = new SFontDescription[fa.size()];
        for (int I=0; I<fa.size(); I++) {
            // The archive index becomes the id, so the third font gets "F2".
            fonts[I] = new SFontDescription(fa.fonts[I], "F"+I);
        }
    }


    /**
     * Returns the archive's first font; an empty archive makes this throw
     * ArrayIndexOutOfBoundsException.
     */
    public UFontDescriptionInterface getDefaultFont() {
        return fonts[0];
    }

    /**
     * Does a case-sensitive exact name match and returns an empty Vector when nothing matches.
     */
    public Vector getFonts(String fontName) {
        Vector ans = new Vector();
        for (int I=0; I<fonts.length; I++) {
            if (fonts[I].getFontName().equals(fontName)) {
                ans.addElement(fonts[I]);
            }
        }
        return ans;
    }

    public static final void init(FArchive fa) {
        anInst = new SDevice(fa);
    }

    public static final SGraphics newGraphics(OutputStream ostream,
                                              int width,
                                              int height) throws IOException {
        return new SGraphics(ostream,
                             width,
                             height,
                             new SFontManager(anInst));
    }


    public static final SDevice getDefaultInstance() {
        return anInst;
    }
}
