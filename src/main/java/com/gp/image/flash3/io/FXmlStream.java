/*
 * Converts an SWF to line-based XML text and back. saveSwfAsXml writes a root line holding the
 * stage width and height, then one line per tag through the END tag, then the closing tag.
 * saveXmlAsSwf reads that layout line by line, so each tag must stay on a line of its own. Of the
 * SWF header, only width and height are kept.
 */
package com.gp.image.flash3.io;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

/**
 * to read a swf and save it as xml, then later write this xml back to a compatible swf
 */
public class FXmlStream {
    /**
     * read a swf into a xml file
     * @param  swfName
     * @param  xmlName
     * @throws IOException
     */
    public static void saveSwfAsXml(String swfName, String xmlName) throws IOException {
        FToken aToken;
        FTokenInputStream inswf = new FTokenInputStream(swfName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(xmlName);
            // The root element comes first, because saveXmlAsSwf takes width and height from the
            // very first line.
            out.write(new StringBuffer().append("<xml width='").append(inswf.bounds.width).append("' height='").
                    append(inswf.bounds.height).append("'>\n").toString().getBytes());
            for (;;) {
                // The END tag is written too before the loop ends, so the restored SWF ends with
                // it.
                if ((aToken = inswf.next()).tag == 0) {
                    out.write(aToken.toXml().getBytes());
                    out.write('\n');
                    break;
                }

                out.write(aToken.toXml().getBytes());
                out.write('\n');
            }
            out.write("</xml>\n".getBytes());
        }
        finally {
            if (out != null) {
                out.close();
            }
            inswf.close();
        }
    }

    /**
     * read xml as previously saved by saveSwfAsXml()
     * @param  xmlName
     * @param  swfName
     * @throws IOException
     */
    public static void saveXmlAsSwf(String xmlName, String swfName) throws IOException {
        FToken aToken;
        LineNumberReader in = new LineNumberReader(new FileReader(xmlName));
        FFileOutputStream out = null;
        try {
            out = new FFileOutputStream(swfName);
            String s;
            int j;
            // The first line must contain width='…' and height='…'; the 7 and 8 skip the attribute
            // text up to the value.
            j = (s = in.readLine()).indexOf("width='") + 7;
            int w = Integer.parseInt(s.substring(j, s.indexOf('\'', j)));
            j = s.indexOf("height='") + 8;
            int h = Integer.parseInt(s.substring(j, s.indexOf('\'', j)));
            out.open(w, h);
            while ( (s = in.readLine()) != null) {
                // The closing tag and blank lines are skipped, and every other line is parsed as
                // one tag and written straight to the output.
                if (!s.startsWith("</xml>") && s.length() > 0) {
                    aToken = FToken.fromXml(s);
                    aToken.writeTo(out);
                }
            }
        }
        finally {
            if (out != null) {
                out.close();
            }
            in.close();
        }
    }
}
