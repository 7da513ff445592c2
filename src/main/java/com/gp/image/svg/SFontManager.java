/*
 * Font manager for the SVG device that wraps the inherited font output in a defs element and
 * narrows font lookups to SFont.
 */
package com.gp.image.svg;

import com.gp.image.font.UDevice;
import com.gp.image.font.UFontManager;

import java.awt.Font;
import java.io.IOException;

public class SFontManager extends UFontManager {


    public void writeTo(SVGOutputStream out) {
        // An IOException at any step is caught and dropped, so the output may end without the
        // closing defs tag.
        try {
            out.write("<defs>\n");
            super.writeTo(out);
            out.write("</defs>\n");
        }
        catch(IOException e) {}
    }

    public SFontManager(UDevice dev) {
        super(dev);
    }

    public SFont getFont(Font font) {
        return (SFont)super.getFontInstance(font);
    }

    public SFont getFont(String fontName, boolean isBold, boolean isItalic) {
        return (SFont)super.getFontInstance(fontName, isBold, isItalic);
    }

}
