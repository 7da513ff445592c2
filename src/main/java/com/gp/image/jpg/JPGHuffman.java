package com.gp.image.jpg;

import java.io.IOException;

import javax.imageio.plugins.jpeg.JPEGHuffmanTable;

/**
 * Baseline Huffman coding with the standard tables of the JPEG format (ITU T.81, Annex K): table 0
 * for luminance, table 1 for chrominance.
 */
public class JPGHuffman {

	/**
	 * Rows: DC 0, AC 0, DC 1, AC 1. [0] is the DHT class/id byte, [1..16] the code counts per
	 * length.
	 */
	public static final int[][] bits = new int[4][17];
	/** The symbols of each row, in code order. */
	public static final int[][] val = new int[4][];

	private static final int[][] code = new int[4][256];
	private static final int[][] size = new int[4][256];

	static {
		JPEGHuffmanTable[] std = {
			JPEGHuffmanTable.StdDCLuminance, JPEGHuffmanTable.StdACLuminance,
			JPEGHuffmanTable.StdDCChrominance, JPEGHuffmanTable.StdACChrominance
		};
		for (int t = 0; t < 4; t++) {
			bits[t][0] = ((t & 1) << 4) | (t >> 1);
			short[] lengths = std[t].getLengths();
			short[] values = std[t].getValues();
			val[t] = new int[values.length];
			for (int i = 0; i < values.length; i++) val[t][i] = values[i];
			// canonical codes: consecutive within a length, doubled at each next length
			int c = 0, k = 0;
			for (int len = 1; len <= 16; len++, c <<= 1) {
				bits[t][len] = lengths[len - 1];
				for (int i = 0; i < lengths[len - 1]; i++, c++, k++) {
					code[t][val[t][k]] = c;
					size[t][val[t][k]] = len;
				}
			}
		}
	}

	public JPGHuffman() {}

	/**
	 * Codes one quantized block, given in row-major order: the DC difference to prevDC, then the
	 * AC coefficients in zig-zag order as zero runs and values.
	 */
	public void encode(JPGHuffmanStream out, int[] block, int prevDC, int dcTable, int acTable) throws IOException {
		int dc = dcTable * 2, ac = acTable * 2 + 1;
		writeValue(out, dc, 0, block[0] - prevDC);
		int run = 0;
		for (int k = 1; k < 64; k++) {
			int v = block[JPGConstants.jpegZOrder[k]];
			if (v == 0) {
				run++;
				continue;
			}
			for (; run > 15; run -= 16) out.write(code[ac][0xF0], size[ac][0xF0]);
			writeValue(out, ac, run, v);
			run = 0;
		}
		if (run > 0) out.write(code[ac][0x00], size[ac][0x00]);
	}

	/**
	 * The code of (run, bit count of v), then the bits of v; a negative v is written as v - 1.
	 */
	private static void writeValue(JPGHuffmanStream out, int table, int run, int v) throws IOException {
		int n = 0;
		for (int a = Math.abs(v); a != 0; a >>= 1) n++;
		int symbol = (run << 4) | n;
		out.write(code[table][symbol], size[table][symbol]);
		if (n > 0) out.write(v < 0 ? v - 1 : v, n);
	}
}
