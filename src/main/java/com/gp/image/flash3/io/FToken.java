/*
 * Holds one SWF tag record as a tag code, a body length and the raw body bytes, and converts it
 * between the binary record read from or written to an FInputStream or FOutputStream and a
 * single-line XML element. The binary header packs the code into the upper ten bits of a 16-bit
 * word and the length into the lower six, with an extra 32-bit length when those six bits are all
 * set. In XML the body is always carried as hex in a bytes attribute. For a few tag codes toXml
 * also decodes fields into extra attributes, which fromXml ignores when it reads the line back.
 */
package com.gp.image.flash3.io;

import com.gp.image.flash3.api.FFontDescription;
import com.gp.image.flash3.api.FMatrix;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * the token wraps the data of one swf tag. a token of unknown type may still be saved as xml,
 * read from such and written as swf; its data is kept opaque
 */
public class FToken {
    /**
     * Tag code, taken from the upper ten bits of the record header word.
     */
    public int tag;
    /**
     * Body length in bytes: from a stream it comes from the header, and from XML it is the count
     * of decoded bytes.
     */
    public long len;
    /**
     * Raw body; it stays null when the length is zero or when only the header was read with
     * newHead.
     */
    public byte[] bytes;

    /**
     * Names indexed by tag code; codes without an entry (16, 25, 27 and others) stay null and are
     * printed and parsed as decimal numbers.
     */
    public static final String[] tagNames = new String[59];

    static {
        tagNames[0] = "END";
        tagNames[1] = "SHOWFRAME";
        tagNames[2] = "DEFINESHAPE";
        tagNames[3] = "FREECHARACTER";
        tagNames[4] = "PLACEOBJECT";
        tagNames[5] = "REMOVEOBJECT";
        tagNames[6] = "DEFINEBITS";
        tagNames[7] = "DEFINEBUTTON";
        tagNames[8] = "JPEGTABLES";
        tagNames[9] = "SETBKGCOLOR";
        tagNames[10] = "DEFINEFONT";
        tagNames[11] = "DEFINETEXT";
        tagNames[12] = "DOACTION";
        tagNames[13] = "DEFINEFONTINFO";
        tagNames[14] = "DEFINESOUND";
        tagNames[15] = "STARTSOUND";
        tagNames[17] = "DEFINEBUTTONSOUND";
        tagNames[18] = "SOUNDSTREAMHEAD";
        tagNames[19] = "SOUNDSTREAMBLOCK";
        tagNames[20] = "DEFINEBITSLOSSLESS";
        tagNames[21] = "DEFINEBITSJPEG2";
        tagNames[22] = "DEFINESHAPE2";
        tagNames[23] = "DEFINEBUTTONCXFORM";
        tagNames[24] = "PROTECT";
        tagNames[26] = "PLACEOBJECT2";
        tagNames[28] = "REMOVEOBJECT2";
        tagNames[32] = "DEFINESHAPE3";
        tagNames[33] = "DEFINETEXT2";
        tagNames[34] = "DEFINEBUTTON2";
        tagNames[35] = "DEFINEBITSJPEG3";
        tagNames[36] = "DEFINEBITSLOSSLESS2";
        tagNames[37] = "DEFINEEDITTEXT";
        tagNames[38] = "DEFINEMOVIE";
        tagNames[39] = "DEFINESPRITE";
        tagNames[40] = "NAMECHARACTER";
        tagNames[41] = "SERIALNUMBER";
        tagNames[42] = "GENERATORTEXT";
        tagNames[43] = "FRAMELABEL";
        tagNames[45] = "SOUNDSTREAMHEAD2";
        tagNames[46] = "DEFINEMORPHSHAPE";
        tagNames[48] = "DEFINEFONT2";
        tagNames[49] = "TEMPLATECOMMAND";
        tagNames[51] = "FLASHGENERATOR";
        tagNames[52] = "EXTERNALFONT";
        tagNames[56] = "EXPORTASSETS";
        tagNames[57] = "IMPORTASSETS";
        tagNames[58] = "ENABLEDEBUGGER";
    }

    /**
     * restores a token from one line of xml
     * @param  xml
     * @return FToken
     */
    public static FToken fromXml(String xml) {
        // Scans to the first '<', and a line without one throws once it runs out. The letters and
        // digits after it form the name, so "<DEFINESHAPE id='1' bytes='0100'/>" yields
        // "DEFINESHAPE" and "<16 .../>" yields "16".
        int i = 0;
        for (;;) {
            char c = xml.charAt(i++);
            if (c == '<') {
                int j = i;
                do {
                    c = xml.charAt(j++);
                    if (Character.isLetterOrDigit(c)) {
                        if (j == xml.length()) {
                            throw new RuntimeException("Invalid Format");
                        }
                    }
                    else break;
                }
                while (true);
                // j stands one past the first non-alphanumeric character, hence j - 1.
                String name = xml.substring(i, j - 1);
                byte[] bytes = null;
                // Only the bytes attribute is decoded; id, matrix and the other attributes written
                // by toXml are ignored, so editing them changes nothing in the SWF.
                i = xml.indexOf("bytes='");
                if (i != -1) {
                    int k = xml.indexOf('\'', i += 7);
                    if (k == -1) {
                        throw new RuntimeException("Invalid Format");
                    }
                    // Two hex digits make one byte, and an even digit count is expected: for
                    // "0100", k - i is 4, which gives 2 bytes, 0x01 and 0x00.
                    bytes = new byte[(k - i) >> 1];
                    j = i;
                    for (i = 0; j < k; j += 2, i++) {
                        bytes[i] = (byte)(hex(xml.charAt(j)) << 4 | hex(xml.charAt(j + 1)));
                    }
                }
                // Without a bytes attribute the token gets null bytes and length 0.
                return newInst(name, bytes);
            }
            else if (i != xml.length()) {
                continue;
            }
            throw new RuntimeException("Invalid Format");
        }
    }
    /**
     * creates xml representation
     * @return String
     */
    public String toXml() {
        StringBuffer b = new StringBuffer();
        // The element name is the tag name, or the decimal code when the table has no name for it.
        b.append('<').append(this.toString());

        // An empty body gets no attributes at all, e.g. "<SHOWFRAME/>".
        if (bytes != null && bytes.length > 0) {
            FInputStream in = openStream();
            try {
                // The decoded attributes are only for reading; the switch reads from a separate
                // stream over the body, so bytes itself is left untouched.
                switch (this.tag) {
                    case 2: // Defineshape
                    case 22: // Defineshape2
                        b.append(" id='").append(in.readUI16()).append('\'');
                        break;
                    case 11: { // DefineText
                        b.append(" id='").append(in.readUI16()).append('\'');
                        // The text bounds are read only to move the stream past them.
                        in.readRect();
                        b.append(" matrix='").append(new FMatrix(in)).append('\'');
                        // Bit widths of the glyph index and advance fields in glyph records.
                        int iGlpBts = in.readUI8();
                        int iAdvBts = in.readUI8();
                        StringBuffer sbRec = new StringBuffer();
                        int j = 0;
                        for (;;) {
                            // A leading 0 bit marks a glyph record with a 7-bit count, and a count
                            // of 0 is the zero byte that ends the record list.
                            if (in.readUBits(1) == 0) {
                                if ((j = (int)in.readUBits(7)) == 0) {
                                    b.append(" rec='").append(sbRec.toString()).append('\'');
                                    break;
                                }
                                else { //glyphs
                                    sbRec.append("glyphs:");
                                    for (int k = 0; k < j; k++) {
                                        // Each glyph index is kept and each advance is read and
                                        // dropped, so three glyphs give "glyphs:3 4 5 ".
                                        sbRec.append((int)in.readUBits(iGlpBts)).append(' ');
                                        in.readSBits(iAdvBts);
                                    }
                                    // each text record starts on a byte boundary
                                    in.sync();
                                }
                            }
                            else { //record
                                // A leading 1 bit marks a style record: three bits are skipped,
                                // then come the font, color, Y and X flags. The values are then
                                // read as font id, color, x, y and height.
                                in.readUBits(3);
                                boolean bFont = in.readUBits(1) != 0;
                                boolean bCol = in.readUBits(1) != 0;
                                boolean bY = in.readUBits(1) != 0;
                                boolean bX = in.readUBits(1) != 0;

                                if (bFont) {
                                    sbRec.append("fontID:").append(in.readUI16()).append(',');
                                }
                                if (bCol) {
                                    sbRec.append("color:#");
                                    // Each color byte becomes two hex digits, so 255, 0, 16 yields
                                    // "#ff0010".
                                    int i = in.readUI8();
                                    if (i < 16) {
                                        sbRec.append('0');
                                    }
                                    sbRec.append(Integer.toHexString(i));
                                    i = in.readUI8();
                                    if (i < 16) {
                                        sbRec.append('0');
                                    }
                                    sbRec.append(Integer.toHexString(i));
                                    i = in.readUI8();
                                    if (i < 16) {
                                        sbRec.append('0');
                                    }
                                    sbRec.append(Integer.toHexString(i)).append(',');
                                }
                                if (bX) {
                                    sbRec.append("x:").append(in.readSI16()).append(',');
                                }
                                if (bY) {
                                    sbRec.append("y:").append(in.readSI16()).append(',');
                                }
                                if (bFont) {
                                    sbRec.append("height:").append(in.readUI16());
                                }
                            }
                            // Records are separated by '|', e.g.
                            // "fontID:1,color:#ff0000,x:20,height:240|glyphs:3 4 |".
                            sbRec.append('|');
                        }
                        break;
                    }
                    case 26: { //PlaceObject2
                        // Five flag bits are skipped, then the has-matrix and has-character flags
                        // are read, then one more bit is skipped before the depth.
                        in.readUBits(5);
                        boolean bMatrix = (in.readUBits(1) != 0);
                        boolean bCharID = (in.readUBits(1) != 0);
                        in.readUBits(1);

                        b.append(" depth='").append(in.readUI16()).append('\'');

                        if (bCharID) {
                            b.append(" id='").append(in.readUI16()).append('\'');
                        }
                        if (bMatrix) {
                            b.append(" matrix='").append(new FMatrix(in)).append('\'');
                        }
                        break;
                    }
                    case 48: //Definefont2
                        FFontDescription font = new FFontDescription(in);
                        b.append(" id='").append(font.getId()).append('\'');
                        b.append(" name='").append(font.toString()).append('\'');
                        // The cset attribute lists each character code of the font as one
                        // character.
                        b.append(" cset='");
                        for (int i = 0; i < font.size(); i++) {
                            b.append((char)font.getCodeAt(i));
                        }
                        b.append('\'');
                        break;
                }
            }
            catch (IOException e) { // the raw bytes are written below anyway
            }
            // The hex of the whole body follows in every case, even when decoding above stopped
            // part way, so the line can still be restored.
            b.append(" bytes='");
            for (int i = 0; i < bytes.length; i++) {
                // The mask removes sign extension: byte 0xAF is -81, -81 >> 4 is -6 and -6 & 0x0f
                // is 10, giving 'A', then 'F'.
                b.append(hex(bytes[i] >> 4 & 0x0f));
                b.append(hex(bytes[i] & 0x0f));
            }
            b.append("'");
        }
        b.append("/>");
        return b.toString();
    }

    /**
     * write token to swf
     * @param  out
     * @throws IOException
     */
    public void writeTo(FOutputStream out) throws IOException {
        // A six-bit length of 63 marks the long form, so only lengths up to 62 fit the short one.
        // Tag 1 with length 0 writes 0x0040, and tag 2 with length 100 writes 0x00BF followed by
        // the 32-bit value 100.
        boolean b = len > 62;
        out.writeUI16((int)(tag << 6 | (b ? 63 : len)));
        if (b) {
            out.writeUI32(len);
        }
        // The body is written as it is, so len has to equal bytes.length for the record to be
        // consistent.
        if (bytes != null) {
            out.write(bytes);
        }
    }

    public String toString() {
        // Codes beyond the table, or in its gaps, print as decimal numbers.
        String s = tagNames.length <= tag ? null : tagNames[tag];
        return s == null ? Integer.toString(tag) : s;
    }

    /**
     * Reads the header only: 0x00BF gives length 63, which means a 32-bit length follows, and tag
     * 2.
     */
    private FToken(FInputStream in) throws IOException {
        tag = in.readUI16();

        len = (tag & 0x003f); // 63 0x003F
        tag >>= 6;
        if (len == 63) { // next 32bit
            len = in.readUI32();
        }
    }

    private FToken() {
    }

    /**
     * reads a head token from the stream
     * @param  in
     * @return FToken
     * @throws IOException
     */
    public static FToken newHead(FInputStream in) throws IOException {
        // The body is not read, so the caller must read it or call skip before the next header.
        return new FToken(in);
    }

    /**
     * opens a stream on the data of this token
     * @return FInputStream
     */
    public FInputStream openStream() {
        // Each call returns a new stream that starts at the beginning of the body.
        return new FInputStream(new ByteArrayInputStream(bytes));
    }

    private static int hex(char ch) {
        // Maps '0'-'9' to 0-9, and letters in either case from 'A' on, so 'a' gives 10.
        return Character.isDigit(ch) ? ch - '0' : Character.toUpperCase(ch) - 'A' + 10;
    }
    private static char hex(int i) {
        // Maps 0-15 to upper-case hex digits, e.g. 11 to 'B'.
        return (char)(i < 10 ? '0' + i : 'A' - 10 + i);
    }

    /**
     * new Instance of token
     * @param in
     * @return FToken
     * @throws IOException
     */
    public static FToken newInst(FInputStream in) throws IOException {
        FToken theToken = new FToken(in);
        // The body is read into one int-indexed array, so longer lengths are refused.
        if (theToken.len > Integer.MAX_VALUE) {
            throw new IOException("Invalid tag length: " + theToken.len);
        }
        // A zero-length tag keeps null bytes and needs no read.
        if (theToken.len != 0) {
            theToken.bytes = in.read((int)theToken.len);
        }
        return theToken;
    }

    /**
     * new Instance of token
     * @param s
     * @param bytes
     * @return FToken
     */
    public static FToken newInst(String s, byte[] bytes) {
        FToken theToken = new FToken();
        // An unknown name that is not a number makes getTagByName throw NumberFormatException.
        theToken.tag = FToken.getTagByName(s);
        theToken.len = (bytes == null) ? 0 : bytes.length;
        theToken.bytes = bytes;
        return theToken;
    }

    public void skip(FInputStream in) throws IOException {
        // Skips the body only when it was not read, as after newHead.
        if ((bytes == null) & len != 0) {
            in.skip((int)len);
        }
    }
    /**
     * gets tagnumber by name. if no tag is defined number is returned
     * @param  s as String
     * @return tag number as int
     */
    public static final int getTagByName(String s) {
        // Case-insensitive linear search over the name table.
        for (int i = 0; i < tagNames.length; i++) {
            if ((tagNames[i] != null) && tagNames[i].equalsIgnoreCase(s)) {
                return i;
            }
        }
        // Falls back to a decimal code and throws NumberFormatException for anything else.
        return Integer.parseInt(s);
    }
}
