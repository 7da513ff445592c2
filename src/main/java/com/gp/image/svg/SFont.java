package com.gp.image.svg;

import com.gp.image.font.UFont;
import com.gp.image.font.UOutputStreamInterface;

import java.io.IOException;

public class SFont extends UFont {
    public void writeTo(UOutputStreamInterface ostream) throws IOException {
        // Requires an SVGOutputStream and an SFontDescription.
        SVGOutputStream out = (SVGOutputStream)ostream;
        out.tagOpen("font");
        out.write("id", ((SFontDescription)font).id);
        out.write('>');
        out.write('\n');


        out.tagOpen("font-face");
        out.write("base-font", font.getFontName());
        // font-family carries the device id, such as "F0", not the font name.
        out.write("font-family", ((SFontDescription)font).id);
        out.write("font-weight", font.isBold()? "bold": "normal");
        out.write("font-style", font.isItalic()? "italic": "normal");

        // These three metrics are fixed for every font. Ascent and descent come from the
        // description.
        out.write("units-per-em", "1024");
        out.write("cap-height", "600");
        out.write("x-height", "400");

        out.write("ascent", Integer.toString(font.getAscent()));
        out.write("descent", Integer.toString(font.getDescent()));
        out.tagClose();

        out.write('\n');

        out.write("\t<missing-glyph>");
        ((SFontDescription)font).getGlyph(Math.max(0, font.indexOf('?'))).writeTo(out);
        out.write("</missing-glyph>\n");


        // One glyph element per table entry below nGlyph.
        for (int I=0; I<nGlyph; I++) {
            out.write('\t');

            // opens the glyph tag
            out.tagOpen("glyph");

            // unicode text value is used within the GLYPH tag
            char ch = (char)codeTable[I];
            // Written as a hex character reference, e.g. 'A' becomes "&#x41;".
            out.write("unicode", "&#x"+Integer.toHexString(ch)+';');

            // the advance width
            out.write("horiz-adv-x", advanceTable[I]);

            // ends the opening glyph tag
            out.write('>');

            // one specific glyph is then written
            ((SFontDescription)font).getGlyph(font.indexOf(ch)).writeTo(out);

            // closes the glyph tag
            out.write("</glyph>\n");
        }
        out.write("</font>\n");
    }

    public SFont(SFontDescription dsc) {
        super(dsc);
    }

}
