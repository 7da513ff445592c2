package com.gp.image.plugins;

import com.gp.image.jpg.JPGConstants;
import com.gp.image.jpg.JPGDCT;
import com.gp.image.jpg.JPGHuffman;
import com.gp.image.jpg.JPGHuffmanStream;

import java.awt.Image;
import java.io.OutputStream;

/**
 * JPEG export filter to convert gde generated charts into the JPEG format.
 */
public class ImJPGExporter extends ImImageExporter {
    /**
     * Read when saveToStream creates the DCT, so a change applies to the next export.
     */
    public int Quality = 70;                 // Output quality
    private JPGHuffman huff;                 // Huffman compression class
    private JPGDCT dct;                      // DCT transformation class
    private float[][][] Components;        // Components of a pixel set
    private int[] compWidth,compHeight;    // Arrays holding values of component widths and heights
    private int[] blockWidth,blockHeight;  // Arrays holding values of component blocks widths and heights

    // pad the component sizes to multiples of 8 and convert the pixels
    public void initVariables(final int[] buf) {
        int i;
        compWidth= new int[3];
        compHeight= new int[3];
        blockWidth= new int[3];
        blockHeight= new int[3];
        for (i = 0; i < 3; i++) {
            // All three components have the full size, matching the 1x1 sampling declared in
            // writeSOF.
            compWidth[i] = (Width % 8 != 0 ? (int) Math.ceil(Width / 8.0) * 8 + 0 : Width + 0);
            blockWidth[i] = (int) Math.ceil((compWidth[i] / 8.0));
        }
        for (i = 0; i < 3; i++) {
            compHeight[i] = (Height % 8 != 0 ? (int) Math.ceil(Height / 8.0) * 8 + 0 : Height + 0);
            blockHeight[i] = (int) Math.ceil((compHeight[i] / 8.0));
        }
        Components = new float[3][][];
        Components[0] = new float[compHeight[0]][compWidth[0]];
        Components[1] = new float[compHeight[1]][compWidth[1]];
        Components[2] = new float[compHeight[2]][compWidth[2]];
        initComponentsA(buf);
    }

    public void writeBits() throws java.io.IOException {
        JPGHuffmanStream bw  = new JPGHuffmanStream (stream);
        float block[][] = new float[8][8];
        int DC[] = new int[Components.length];
        // minSize is in pixels and the block count is in blocks. For a positive size the block
        // count is the smaller, e.g. min(104, 13) = 13.
        int WidthMin = Math.min(minSize(Width), min(blockWidth));;            // Minimum possible width
        int HeightMin = Math.min(minSize(Height), min(blockHeight));;

        for(int by=0; by < HeightMin; by++ ) { /* block row */
            for(int bx=0; bx < WidthMin; bx++ ) { /* block col */
                // Y, Cb and Cr blocks are interleaved at each 8x8 position, as the single
                // three-component scan requires.
                for(int comp=0; comp < Components.length; comp++ ) {
                    // copy one data block
                    int ofsyb = by * 8, ofsxb =bx * 8;
                    for(int y=0; y < 8; y++ ) {
                        int ofsy = ofsyb + y;
                    block[y][0] = Components[comp][ofsy][ofsxb];
                    block[y][1] = Components[comp][ofsy][ofsxb+1];
                    block[y][2] = Components[comp][ofsy][ofsxb+2];
                    block[y][3] = Components[comp][ofsy][ofsxb+3];
                    block[y][4] = Components[comp][ofsy][ofsxb+4];
                    block[y][5] = Components[comp][ofsy][ofsxb+5];
                    block[y][6] = Components[comp][ofsy][ofsxb+6];
                    block[y][7] = Components[comp][ofsy][ofsxb+7];
                    }

                    // encode one data block
                    final int table = JPGConstants.QtableNumber[comp];
                    final int[]  data = dct.process( block, table); // the DCT part
                    // DC is coded as the difference from the previous block of the same component.
                    // DC starts at 0 for the scan.
                    huff.encode(bw, data, DC[comp],
                                JPGConstants.DCtableNumber[comp], // Huffman tables for colour component
                                JPGConstants.ACtableNumber[comp]);
                    DC[comp] = data[0];
                }
            }
        }
        // bw writes to the same stream as the markers, so it is flushed before EOI is written.
        bw.flush();
    }

    protected void writeMark(final byte type) throws java.io.IOException {
        writeByte((byte)0xFF );
        writeByte((byte)type);
    }

    protected  void writeAPP0() throws java.io.IOException{
        writeMark((byte)0xE0);  // APP0
        // 16 = 2 length + 5 "JFIF\0" + 2 version + 1 units + 4 density + 2 thumbnail.
        writeWord(16);          // length
        writeString("JFIF");    // JFIF string (identifier)
        writeByte((byte)0);     // zero always
        writeByte((byte)1);     // version high
        writeByte((byte)1);     // version low
        writeByte((byte)0);     // no density units specified
        writeWord(1);           // x density
        writeWord(1);           // y density
        writeByte((byte)0);     // no thumbnail width
        writeByte((byte)0);     // no thumbnail height
    }

    /**
     * JPEG stores 16-bit fields high byte first.
     */
    public ImJPGExporter() { isHILO = true; }

    public void saveToStream(Image img, final int pct, final OutputStream os ) {
        stream = os;
        // Must come before writeSOF, which reads Components, and uses the Width and Height that
        // grab sets.
        initVariables(grab(img, pct));

        // The DCT must exist before writeDQT, which reads dct.quantum.
        dct  = new JPGDCT( Quality );
        huff = new JPGHuffman();

        try {
            writeMark((byte)0xD8);  // SOI
            writeAPP0();
            writeCOM();
            writeDQT();
            writeSOF();
            writeDHT();
            writeSOS();
            writeBits();
            writeMark((byte)0xD9);  // EOI
        } catch(final java.io.IOException e) { throw new RuntimeException(e.toString()); }
    }
    private int max(final int[] values) {
        int maxVal = Integer.MIN_VALUE;
        for (int i = 0; i < values.length; i++)
            maxVal = Math.max(maxVal, values[i]);
        return maxVal;
    }
    public void writeSOS() throws java.io.IOException {
        writeMark((byte)0xDA);  // SOS
        // 12 = 2 length + 1 count + 3x2 component bytes + 3 spectral bytes.
        writeWord(12);          // length
        writeByte((byte)3);     // number of components

        for(int i=0; i<3; i++){
            writeByte((byte)(i+1)); // id of component
            // DC table number in the high nibble, AC table number in the low nibble.
            writeByte((byte)((JPGConstants.DCtableNumber[i] << 4)+JPGConstants.ACtableNumber[i]));
        }
        writeByte((byte)0);     // start of spectral
        writeByte((byte)63);    // end of spectral
        writeByte((byte)0);     // successive approximation bits
    }

    protected void writeCOM() throws java.io.IOException {
        String COM_COMMENT = "Example Charting";
        writeMark((byte)0xFE);  // COM
        writeWord(COM_COMMENT.length() + 2); // length includes the length field itself
        writeString(COM_COMMENT);
    }

    public void writeDHT() throws java.io.IOException {
        // Combined length of the four tables:
        // + 2 bytes for length descriptor
        // + 17 bytes per table (class/identifier byte and 16 code counts)
        // + n bytes Huffman values per table ( n = sum of its code counts )

        final int counts[] = new int[4];

        // Counting starts at j=1 because index 0 is the class/identifier byte written in each
        // table's 17-byte header.
        for(int i=0; i<4; i++) for(int j=1; j<17; j++) counts[i] += JPGHuffman.bits[i][j];

        writeMark((byte)0xC4);  // DHT
        writeWord(17+counts[0]+17+counts[1]+17+counts[2]+17+counts[3]+2);

        for(int tbl = 0; tbl < 4; tbl++) {
            for(int i=0; i<17; i++) writeByte((byte)JPGHuffman.bits[tbl][i]);
            for(int i=0; i<counts[tbl]; i++) writeByte((byte)JPGHuffman.val[tbl][i]);
        }
    }

    /**
     * Rounds up to a multiple of 8: 100 gives 104, 64 gives 64, and 0 gives 0.
     */
    private int minSize(final int size) {
        if (size % 8 != 0) {
            final int expandedSize = (int) Math.floor(size / 8.0) + 1;
            return expandedSize * 8;
        } else return size;
    }

    protected void writeDQT() throws java.io.IOException {
        writeMark((byte)0xDB);  // DQT
        // 132 = 2 length + 2 tables x (1 id byte + 64 values).
        writeWord(128+4);

        for(int i=0; i<2; i++) {
            int index = i;

            // High nibble 0 means 8-bit precision; the low nibble is the table id.
            writeByte((byte)index);

            // Written in zigzag order. Each value is cast to a byte, so it must fit in 8 bits.
            for(int j=0; j<64; j++) writeByte((byte)(dct.quantum[i][JPGConstants.jpegZOrder[j]]));
        }
    }

    private int min(final int[] values) {
        int minVal = Integer.MAX_VALUE;
        for (int i = 0; i < values.length; i++)
            minVal = Math.min(minVal, values[i]);
        return minVal;
    }
    /**
     * Reads buf row-major with stride Width, using only the first Width*Height entries; alpha is
     * ignored. For example, white gives Y 255, Cb 128, Cr 128.
     */
    private void initComponentsA(final int[] buf) {
        int fh = 0, fw = 0;
        int R,G,B;
        int aref = 0;
        for ( int i = 0; i < Height; i++ ) {
                          for(int j =0; j < Width; j++){
                             R = (buf[aref]>>16)&0xFF;
                             G = (buf[aref]>>8)&0xFF;
                             B = buf[aref]&0xFF;
                             // RGB to YCbCr conversion
                             Components[0][fh][fw] =   0.299f  * (float)R + 0.587f  * (float)G + 0.114f   * (float)B;
                             Components[1][fh][fw] = 128 + -0.16874f * (float)R - 0.33126f* (float)G + 0.5f     * (float)B;
                             Components[2][fh][fw] = 128 +  0.5f     * (float)R - 0.41869f* (float)G - 0.08131f * (float)B;
                             aref++;fw++;
            }
        fh++ ;fw=0;
      }
    }

    protected void writeSOF() throws java.io.IOException {
        writeMark((byte)0xC0);  // SOF0, baseline
        // 17 = 2 length + 1 precision + 2 height + 2 width + 1 count + 3 components x 3 bytes.
        writeWord(8+3*3);                        // length
        writeByte((byte)8);                      // precision

        // JPEG puts height before width.
        writeWord(Height);
        writeWord(Width );
        writeByte((byte)Components.length); // number of components

        for(int i=0; i<Components.length; i++) {
            writeByte((byte)(i+1));  // component ID
            // 0x11 means no subsampling.
            writeByte((byte)(1*16+1)); // h and v sampling
            writeByte((byte)(JPGConstants.QtableNumber[i]));
        }
    }
}
