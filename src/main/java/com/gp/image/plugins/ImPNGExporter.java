/*
 * Writes an AWT image as a PNG stream: saveToStream grabs the pixels, checkColorModel picks either
 * an indexed palette of at most 256 colors or 24-bit RGB, and then the header, two text chunks,
 * the palette when indexed, one compressed image-data chunk and the end chunk are written in that
 * order. Each chunk has its length written first. chunkBegin then swaps the shared stream for a
 * CRC-checking wrapper, and chunkFlush restores the saved stream and appends the checksum, so the
 * CRC covers only the chunk type and data.
 */
package com.gp.image.plugins;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 *
 * CLASS: ImPNGExporter :public ImImageExporter
 * WHAT IS THIS:
 * PNG Image generator,This class provides several methods to export WebCharts3D
 * output stream in PNG format.
 * FORMATS - PNG
 */
public class ImPNGExporter extends ImImageExporter {
    /**
     * Public, and also set to true by checkColorModel when an image has more than 256 colors; once
     * set it stays true for later exports on this instance.
     */
    public boolean bUseTrueColor = true;
    private final ByteArrayOutputStream target;
    private final Deflater deflater = new Deflater(Deflater.BEST_SPEED);

    /**
     * The stream saved by chunkBegin; it holds only one stream, so chunks must not nest.
     */
    private OutputStream hidden;
    private void chunkFlush() throws IOException {
        // The checksum is read before the stream is restored, so the CRC bytes are not added to
        // the sum; the int cast keeps all 32 bits a CRC32 value has.
        long checksum = ((CheckedOutputStream) stream).getChecksum().getValue();
        stream = hidden;
        writeLong((int) checksum);
    }
    public void makePalette() throws IOException {
        // Each entry takes three bytes, red, green and blue, from bits 16-23, 8-15 and 0-7, so a
        // table of 5 colors gives a length of 15.
        writeLong(3 * colorTable.size());
        chunkBegin();
        writeString("PLTE");
        int at;
        for (int i = 0; i < colorTable.size(); i++) {
            at = colorTable.at(i);
            write((byte) ((at >> 16) & 0x00FF));
            write((byte) ((at >> 8) & 0x00FF));
            write((byte) (at & 0x00FF));
        }
        chunkFlush();
    }
    private void chunkBegin() {
        hidden = stream;
        stream = new CheckedOutputStream(stream, new CRC32());
    }
    private void checkColorModel(int[] pixels) {
        if (!bUseTrueColor) {
            colorTable = new ImSUIVector();
            // The table keeps its entries sorted and unique, so its size counts distinct colors;
            // the loop stops as soon as a 257th color appears.
            for (int i = 0; i < Width * Height && !bUseTrueColor; i++) {
                colorTable.addElement(pixels[i]);
                if (colorTable.size() > 256)
                    bUseTrueColor = true;
            }
        }
        if (!bUseTrueColor) {
            // Picks the smallest bit depth whose range holds every index: 3 colors need 2 bits,
            // and 17 colors need 8.
            if (colorTable.size() <= 2)
                Depth = 1;
            else if (colorTable.size() <= 4)
                Depth = 2;
            else if (colorTable.size() <= 16)
                Depth = 4;
            else if (colorTable.size() <= 256)
                Depth = 8;
        } else
            Depth = 8;
    }
    /**
     * CONSTRUCTOR:ImPNGExporter() 	
     */
    public ImPNGExporter() {
        target = new ByteArrayOutputStream(8192);
        isHILO = true;
    }
    /**
     * METHOD: saveToStream(Image, int, OutputStream)
     * @param image    - Image
     * @param quality  - quality of image
     * @param os       - output stream of image
     */
    public void saveToStream(Image image, int quality, OutputStream os) {
        stream = os;
        int[] pixels = grab(image, quality);
        checkColorModel(pixels);
        try {
            // Color type 3 is indexed, 2 is RGB.
            makeHeader((!bUseTrueColor) ? 3 : 2);
            makeComment("Copyright", "Sample Vendor");
            makeComment("Software", "WebCharts 3D");
            if (!bUseTrueColor) {
                byte[] cmap = new byte[Width * Height];
                for (int i = 0; i < Width * Height; i++)
                    cmap[i] = (byte) colorTable.indexOf(pixels[i]);
                makePalette();
                makePixels(getPixels(cmap));
            } else
                makePixels(getPixels(pixels));
            makeFooter();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }
    /**
     * Method: makeHeader(int)
     * @param bt : byte 	
     */
    public void makeHeader(int bt) throws IOException {
        writeString("\u0089PNG\r\n\u001a\n");
        writeLong(13);
        chunkBegin();
        writeString("IHDR");
        writeLong(Width);
        writeLong(Height);
        write((byte) Depth);
        write((byte) bt);
        write((byte) 0);
        write((byte) 0);
        write((byte) 0);
        chunkFlush();
    }
    private final DeflaterOutputStream newPackStream() {
        target.reset();
        // One compressor serves every export of this exporter, so none is left for the collector.
        deflater.reset();
        // Deflater's level-only constructor keeps the zlib header and trailer that PNG image data
        // carries.
        return new DeflaterOutputStream(target, deflater);
    }
    /**
     * Method:makeFooter() 	
     */
    public void makeFooter() throws IOException {
        writeLong(0);
        chunkBegin();
        writeString("IEND");
        chunkFlush();
    }
    /**
     * Method: getPixels(byte[])
     * @param pixels : byte 	
     */
    public byte[] getPixels(byte[] pixels) throws IOException {
        makePixels(newPackStream(), pixels);
        return target.toByteArray();
    }
    /**
     * Method: makePixels(byte[])
     * @param pixels  : byte 	
     */
    public void makePixels(byte[] pixels) throws IOException {
        // All image data goes into one chunk, whose length is the size of the already compressed
        // bytes.
        writeLong(pixels.length);
        chunkBegin();
        writeString("IDAT");
        writeBytes(pixels);
        chunkFlush();
    }
    /**
     * Method:getPixels(int[]) 	
     */
    public byte[] getPixels(int[] pixels) throws IOException {
        makePixels(newPackStream(), pixels);
        return target.toByteArray();
    }
    private void makePixels(DeflaterOutputStream dos, byte[] pixels) throws IOException {
        int pixel_per_byte = 8 / Depth;
        int row_size = (Width / pixel_per_byte);
        // base advances by Width on each row, so each row's bytes are read from the start of that
        // row's own Width-sized slot in pixels.
        for (int y = 0, base = 0; y < Height; base += Width, y++) {
            // Filter type 0 per row, meaning the row bytes follow unfiltered.
            dos.write(0x00);
            compressRow(y, pixels);
            // Bytes per row round up: at Depth 2 and Width 10, four pixels fit in a byte, and
            // (10+3)/4 gives 3.
            dos.write(pixels, base, (Width + pixel_per_byte - 1) / pixel_per_byte);
            dos.flush();
        }
        dos.finish();
    }
    private void makePixels(DeflaterOutputStream dos, int[] pixels) throws IOException {
        byte[] buf = new byte[Width * 3];
        int packed;
        int pixel_index = 0;
        for (int y = 0; y < Height; y++) {
            dos.write(0);
            for (int x = 0, bit_index = 0; x < Width; x++) {
                packed = pixels[pixel_index++];
                buf[bit_index++] = (byte) ((packed >> 16) & 0x00FF);
                buf[bit_index++] = (byte) ((packed >> 8) & 0x00FF);
                buf[bit_index++] = (byte) (packed & 0x00FF);
            }
            dos.write(buf);
            dos.flush();
        }
        dos.finish();	
    }
    /**
     * Method: makeComment(String, String)
     * @param type  :String
     * @param value :String 	
     */
    public void makeComment(String type, String value) throws IOException {
        // The data is the keyword, one zero separator byte, then the text; the length counts one
        // byte per character.
        writeLong(type.length() + 1 + value.length());
        chunkBegin();
        writeString("tEXt");
        writeString(type);
        writeByte((byte) 0);
        writeString(value);
        chunkFlush();
    }
}
