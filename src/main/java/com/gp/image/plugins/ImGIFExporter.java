package com.gp.image.plugins;

import com.gp.image.gif.GIFPixelWriter;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF image exporter.
 *
 * @see com.gp.image.plugins.ImImageExporter
 */
public class ImGIFExporter extends ImImageExporter {
    private byte pixelData[];       // The pixel data
    private final byte BYTESIZE = 8;   // LZW minimum code size

   /**
    * @param buf
     */
    public byte[] initVariables(final int[] buf) {
        // Each pixel is replaced by its position in colorTable, stored in one byte. Only the first
        // 256 table entries reach the palette.
        colorTable = new ImSUIVector(); // unsigned integer vector
        int i;
        for(i=0; i< Width * Height; i++) colorTable.addElement(buf[i]);

        final byte[] array = new byte[Width * Height];
        for(i=0; i< Width * Height; i++)
            array[i] = (byte)colorTable.indexOf(buf[i]);
        return array;
    }

    /**
     * Returns false only for "1765". A null release throws NullPointerException.
     */
    public boolean isForbidden(final String release) {
        return release.equals("1765") ? false : true;
    }
    /**
     * GIF stores 16-bit fields low byte first.
     */
    public ImGIFExporter() { isHILO = false; }

    public void saveToStream(final Image img, final int pct, final OutputStream os){
        stream = os;
        pixelData = initVariables(grab(img, pct));
        // Must run before makeHeader, which writes the colors table as the global palette.
        makeColourIndex();
        try {
            makeHeader();
            GIFPixelWriter.writeTo(pixelData,os);
            makeFooter();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private void makeHeader() throws java.io.IOException {
        writeString("GIF87a");
        writeWord(Width);
        writeWord(Height);
        // flags = 0x80 | 7<<4 | 7 = 0xF7. That means a global table of 2^(7+1) = 256 entries,
        // which matches the 256-entry loop below.
        int minLen = 8;
        int bpp    = minLen;
        // Make a 'Logical Screen Descriptor'
        byte flags  = (byte)(0x80                   /* Global colormap */
                            |(minLen-1) << 4    /* Color resolution */
                            |(bpp-1));	       /* Size of colormap */
        writeByte(flags);
        writeByte((byte)0);        // Background color index
        writeByte((byte)0);        // Pixel aspect ratio

        // Write global colormap
        for(int i=0; i<256; i++) for(int j=0; j<3; j++) writeByte(colors[j][i]);

        writeByte((byte)',');             // Image seperator
        writeWord(0);			  // ImagePosX
        writeWord(0); 		          // ImagePosY
        writeWord(Width);		  // ImageWidth
        writeWord(Height);		  // ImageHeight
        writeByte((byte)0x00);            // Flags: not interlaced, no local palette

        writeByte((byte)BYTESIZE);        // LZW minimum code size
    }

    private void makeFooter() throws java.io.IOException {
        // A zero-length sub-block ends the image data, and ';' is the GIF trailer.
        writeByte((byte)0);
        writeByte((byte)';');
    }
}
