package com.gp.image.plugins;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 *
 * CLASS: ImWBMPExporter :public ImImageExporter implements ImageConsumer.
 * This class provides several methods to export WebCharts3D output stream in WBMP format. 
 */
public class ImWBMPExporter extends ImImageExporter implements ImageConsumer {
	
	/** USAGE: <code>setHints()</code> used to receive a hint of the order which the pixels will 
	be delivered in as defined in <code>ImageConsumer.setHints(int)</code>.
	*/
    public void setHints(int flags) {
    }

    private byte bits[];
    private int scan;

    private byte pixel(ColorModel model, int p, int x, int y) {
        return (GetPixel(model, p, x, y)) ? (byte) 1 : (byte) 0;
    }

    /**
    * USAGE:saveToStream(Image image,int quality,OutputStream os) throws IOException
    * @param image - Image
    * @param quality - image quality
    * @param os - OutputStream
    */
    public void saveToStream(Image image, int quality, OutputStream os) {
        stream = os;
        image = scaled(image, quality);
        Width = image.getWidth(this);
        Height = image.getHeight(this);
        scan = (Width & 7) == 0 ? (Width >> 3) : (Width >> 3) + 1;
        bits = new byte[Height * scan];
        try {
            write((byte) 0);
            write((byte) 0);
            writeWBMP(Width);
            writeWBMP(Height);
            ImageProducer ip = image.getSource();
            ip.startProduction(this);
            ip.removeConsumer(this);
            writeBytes(bits);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // dithers the colour into a black or white dot depending on its position
    private boolean GetPixel(ColorModel model, int packed, int x, int y) {
		switch ((model.getRed(packed) <= 128 ? 0 : 1) + (model.getGreen(packed) <= 128 ? 0 : 2) + (model.getBlue(packed) <= 128 ? 0 : 4)) {
		case 0:
			return false;
		case 1:
			return ((x & 1) != (y & 1)) ? false : true;
		case 2:
			return ((x) % 3 == (y) % 3) ? false : true;
		case 3:
			return ((x & 1) + (y & 1)) != 0 ? false : true;
		case 4:
			return (2 - (x) % 3 != (y) % 3) ? false : true;
		case 5:
			return ((x & 1) == (y) % 3) ? false : true;
		case 6:
			return ((x & 1) != (y & 1)) && (2 - (x) % 3 != (y) % 3) ? false : true;
		case 7:
			return true;
		default:
			return true;
		}
	}

    /**
    * USAGE:setPixels(int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize)
    */
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        int off2 = off;
        for (int i = 0; i < h; i++) {
            int p = (y + i) * scan + (x >> 3);
            int m = x & 7;
            x -= m;
            w += m;
            if (m != 0) {
                int pack = 0;
                for (; m < 8; m++)
                    pack = (pack << 1) | pixel(model, pixels[off2++], x + m, y + i);
                bits[p++] |= (byte) pack;
            }
            // whole bytes, eight pixels at a time
            for (; m < ((w >> 3) << 3) - 7; m += 8)
                bits[p++] = (byte) ((pixel(model, pixels[off2++], x + m, y + i) << 7)
                        | (pixel(model, pixels[off2++], x + m + 1, y + i) << 6)
                        | (pixel(model, pixels[off2++], x + m + 2, y + i) << 5)
                        | (pixel(model, pixels[off2++], x + m + 3, y + i) << 4)
                        | (pixel(model, pixels[off2++], x + m + 4, y + i) << 3)
                        | (pixel(model, pixels[off2++], x + m + 5, y + i) << 2)
                        | (pixel(model, pixels[off2++], x + m + 6, y + i) << 1)
                        | pixel(model, pixels[off2++], x + m + 7, y + i));
            if (m < w) {
                int pack = 0;
                for (; m < w; m++)
                    pack = (pack << 1) | pixel(model, pixels[off2++], x + m, y + i);
                bits[p++] |= (byte) (pack << 8 - ((w) & 7));
            }

            off2 += (scansize - w);
        }
    }

    /**
     * USAGE: setPixels(int x, int y, int w, int h, ColorModel model, int pixels[], int off, int scansize)
     * this method is  used by  the picture producer to deliver the pixels 
     * as defined in ImageConsumer.setPixels(int, int, int, int, ColorModel, int[], int, int).
     * @param x    - x coordinate
     * @param y    - y coordinate
     * @param w    - width
     * @param h    - height
     * @param model - ColorModel
     * @param pixels-integer channel of pixels
     * @param off - offset
     * @param scansize 
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        int off2 = off;
        for (int i = 0; i < h; i++) {
            int p = (y + i) * scan + (x >> 3);
            int m = x & 7;
            x -= m;
            w += m;
            if (m != 0) {
                int pack = 0;
                for (; m < 8; m++)
                    pack = (pack << 1) | pixel(model, pixels[off2++], x + m, y + i);
                bits[p++] |= (byte) pack;
            }
            // whole bytes, eight pixels at a time
            for (; m < ((w >> 3) << 3) - 7; m += 8)
                bits[p++] = (byte) ((pixel(model, pixels[off2++], x + m, y + i) << 7)
                        | (pixel(model, pixels[off2++], x + m + 1, y + i) << 6)
                        | (pixel(model, pixels[off2++], x + m + 2, y + i) << 5)
                        | (pixel(model, pixels[off2++], x + m + 3, y + i) << 4)
                        | (pixel(model, pixels[off2++], x + m + 4, y + i) << 3)
                        | (pixel(model, pixels[off2++], x + m + 5, y + i) << 2)
                        | (pixel(model, pixels[off2++], x + m + 6, y + i) << 1)
                        | pixel(model, pixels[off2++], x + m + 7, y + i));
            if (m < w) {
                int pack = 0;
                for (; m < w; m++)
                    pack = (pack << 1) | pixel(model, pixels[off2++], x + m, y + i);
                bits[p++] |= (byte) (pack << 8 - ((w) & 7));
            }

            off2 += (scansize - w);
        }
    }

    /**
     * USAGE:setDimensions(int width, int height)
     */
    public void setDimensions(int width, int height) {
    }

    /**
     * USAGE: setProperties(Hashtable props)
     */
    public void setProperties(Hashtable props) {
    }

    /**
     * USAGE:setColorModel(ColorModel model) 
     * Used by the picture producer to deliver the pixels as defined in ImageConsumer.setColorModel(ColorModel).
     */
    public void setColorModel(ColorModel model) {
    }

    /** 
     * USAGE: imageComplete(int status)
     */
    public void imageComplete(int status) {
    }

    private void writeWBMP(int val) throws IOException {
        int c = 1;
        for (; val >> 7*c > 0; c++) {
        }
        for (; c > 1; c--)
            write((byte) (((val >> 7*(c - 1)) & 0x7F) | 0x80));
        write((byte) (val & 0x7F));
    }
}
