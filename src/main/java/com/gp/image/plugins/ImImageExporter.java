package com.gp.image.plugins;

import com.gp.image.image.BImage;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Image exporter.
 */
abstract public class ImImageExporter implements ImageObserver {
    /**
     * Width, Height, stream and pixelBuffer are per-call state, so an instance serves one export
     * at a time.
     */
    public int Width;                 // The with&height of the image
    public int Height;
    public int Depth = 16;
    public ImSUIVector colorTable;
    public byte colors[][] = new byte[3][256]; // fixed 256 colours

    public boolean isHILO = false;
    public OutputStream stream;

    private int[] pixelBuffer = null;
    private boolean doNotReuse = false;

    long stamp() {
        return new Date().getTime();
    }

    /**
     * write a byte.
     *
     * @param b
     */
    public void writeByte(final byte b) throws IOException {
        // Every writer here goes through this method except the two writeBytes overloads, which
        // write to stream directly.
        stream.write(b);
    }

    /**
     *
     * @param img
     * @param ratio in percent
     */
    public Image scaled(final Image img, final int ratio) {
        // Example: 200x150 at 50 gives 100x75.
        if ( ratio == 100 ) return img; // default.

        final int
        width    = img.getWidth(null),
        height   = img.getHeight(null);
        final int
        newWidth = (int)Math.round(width *ratio /100.0);
        final int
        newHeight= (int)Math.round(height*ratio /100.0);

        // Rounding can leave the size unchanged; for example, 10x10 at 101 gives 10.1, which
        // rounds to 10.
        if ( width == newWidth && height == newHeight ) return img;

        return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(img.getSource(),
                 new AreaAveragingScaleFilter(newWidth, newHeight)));
    }

    public boolean isForbidden(final String release){ return false; }

    /**
     * Write a 32-Bit value to the output stream (LO-HI or HI-LO order).
     *
     * @param value
     */
    public final void writeLong( final int value ) throws IOException {
        // Example: 0x12345678 is written as 12 34 56 78 when isHILO is true, and as 78 56 34 12
        // otherwise.
        if(isHILO) {
            writeWord((value>>16)&0xFFFF);
            writeWord(value&0xFFFF);
        }
        else {
            writeWord(value&0xFFFF);
            writeWord((value>>16)&0xFFFF);
        }
    }

    /**
     * Awkward workaround to obtain pixel array from image.
     *
     * @param img
     * @param ratio
     */
    public int[] grab(Image img, final int ratio) {
        // A scaled image may not know its size before it is produced, so the size is taken from
        // the original as scaled() takes it.
        Width  = (int)Math.round(img.getWidth(this) *ratio /100.0);
        Height = (int)Math.round(img.getHeight(this)*ratio /100.0);
        img = scaled(img, ratio);

        // BImage exposes its pixel memory directly, so no grabbing is needed
        if ( img instanceof BImage ) {
            // The returned array is the BImage's own memory. doNotReuse makes the next ordinary
            // grab allocate a fresh buffer instead of writing into it.
            pixelBuffer = ((BImage)img).mem;
            doNotReuse = true;
        }
        else {
            // The buffer is reused while it is large enough. It may be longer than Width*Height,
            // and the next grab overwrites it.
            if ( pixelBuffer == null || pixelBuffer.length < Width * Height || doNotReuse) {
                pixelBuffer = new int[Width * Height];
                doNotReuse= false;
            }
            // Fills row-major default-RGB ints: offset 0, scan length Width.
            PixelGrabber pg = new PixelGrabber(img, 0, 0, Width, Height,
                                               pixelBuffer, 0, Width); // offset, scan
            try {
                pg.grabPixels();
            } catch (java.lang.InterruptedException e) {
                throw new RuntimeException("PixelGrab failed: " + e.getMessage());
            }
        }
        return pixelBuffer;
    }

    abstract public void saveToStream(Image img, final int ratio, final OutputStream os);

    /**
     * write an colour array
     *
     * @param bytes
     * @throws java.io.IOException
     */
    public final void writeBytes(final byte[] bytes) throws java.io.IOException {
        stream.write(bytes);
    }

    /**
     * write an array.
     *
     * @param bytes
     * @param start
     * @param length
     */
    final public void writeBytes(final byte[] bytes, final int start, final int length)throws java.io.IOException {
        stream.write(bytes, start, length);
    }

    /* process the ImageObserver interface methods */
    public boolean imageUpdate(final Image img, final int infoflags, final int x,final int y,final int width, final int height ) {
        // Returning false once ALLBITS is reported tells the producer that no further updates are
        // wanted.
        if ( (infoflags & ImageObserver.ALLBITS) != 0 ) return false;
        return true;
    }

    /**
     * Write a 8-Bit character to the output stream.
     *
     * @param b
     */
    public final void write(final byte b) throws java.io.IOException {
        writeByte(b);
    }

    /**
     * Create an colour index for the pixels
     */
    public void makeColourIndex() {
        // Takes red, green and blue from the low 24 bits; alpha is dropped. Entries past
        // colorTable's size keep what an earlier call left.
        for(int i=0; i < Math.min(256, colorTable.size()); i++ ){
            colors[0][i] = (byte)((colorTable.at(i)>>16)&0xFF); // red
            colors[1][i] = (byte)((colorTable.at(i)>>8)&0xFF); // green
            colors[2][i] = (byte)(colorTable.at(i)&0xFF); // blue
        }
    }
    /**
     * Write a 16-Bit value to the output stream (LO-HI or HI-LO order).
     *
     * @param value
     */
    public final void writeWord( final int value ) throws IOException {
        // Only the low 16 bits are written. For example, 0x0102 is written as 01 02 when isHILO is
        // true.
        if(isHILO) {
            writeByte((byte)((value>>8)&0xFF));
            writeByte((byte)(value&0xFF));
        }
        else {
            writeByte((byte)(value&0xFF));
            writeByte((byte)((value>>8)&0xFF));
        }
    }

    /**
     * Compress a row from the pixel array.
     *
     * @param row the row index
     * @param array the byte[] array that hold the original pixel data
     */
    public void compressRow(final int row, final byte[] array) {
        // Packs the row's Depth-bit indices in place, first pixel in the high bits. Depth must be
        // 1, 2, 4 or 8: with the default 16, elemsPerByte is 0 and the division throws
        // ArithmeticException.
        int
        elemsPerByte= 8 / Depth,
        paddedSize  = Width/elemsPerByte*elemsPerByte,
        rs          = row*Width,
        idx         = 0;

        switch(Depth) {
            case 1:
            // Writing in place works because the write offset idx/8 never passes the read offset
            // idx.
            for(idx=0; idx<paddedSize; idx+=8) {
                array[rs+(idx>>3)] =
                    (byte)( (array[rs+idx]  <<7)
                            | (array[rs+idx+1]<<6)
                            | (array[rs+idx+2]<<5)
                            | (array[rs+idx+3]<<4)
                            | (array[rs+idx+4]<<3)
                            | (array[rs+idx+5]<<2)
                            | (array[rs+idx+6]<<1)
                            |  array[rs+idx+7]
                          );
            }
            break;
            case 2:
            for(idx=0; idx<paddedSize; idx+=4) {
                array[rs+(idx>>2)] =
                    (byte)( (array[rs+idx]  <<6)
                            | (array[rs+idx+1]<<4)
                            | (array[rs+idx+2]<<2)
                            |  array[rs+idx+3]
                          );
            }
            break;
            case 4:
            for(idx=0; idx<paddedSize; idx+=2) {
                array[rs+(idx>>1)] =
                    (byte)( (array[rs+idx]  <<4)
                            |  array[rs+idx+1]
                          );
            }
            break;
        }
        // rs is the row's start offset, so packbyte's row parameter is an offset, not a row index.
        packbyte( rs, array );
    }

    /**
     * Grabs the whole image into a byte array.
     *
     * @param img the image to saved
     */
    final public byte[] getBytes(final Image img, final int pct) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream(8096);
        saveToStream(img, pct, os);
        return os.toByteArray();
    }

    /**
     * Packs the last Width % (8/Depth) values into one left-aligned byte, padded with zero bits.
     * For example, Depth 2 and Width 10 put values 8 and 9 into the byte at offset +2.
     */
    private void packbyte(final int row, final byte[] array) {
        int
        elemsPerByte = 8 / Depth,
        bc           = Width/elemsPerByte,
        rb           = Width%elemsPerByte,
        ps           = bc*elemsPerByte,
        wptr         = row + bc,
        rptr         = row + ps;

        if(rb != 0) {
            byte bits=0;
            for(int h=0; h<8/Depth; h++) {
                bits       <<= Depth;
                if(h < rb) bits |= array[rptr++];
            }
            array[wptr] = bits;
        }
    }

    /**
     * write a certain <code>String</code>.
     *
     * @param s the string to write
     * @throws java.io.IOException
     */
    final public void writeString( String s ) throws IOException {
        // Each char keeps only its low 8 bits.
        for(int i=0; i < s.length(); i++ )
            writeByte((byte)s.charAt(i));
    }

    final public void saveToFile(final Image img, final String fileName, final int pct)
                        throws java.io.IOException {
        // Creates or truncates the file. The stream is closed even if saveToStream throws.
        final FileOutputStream fos = new FileOutputStream(fileName);
        try {
            saveToStream(img, pct, fos);
        } finally {
            fos.close();
        }
    }
}
