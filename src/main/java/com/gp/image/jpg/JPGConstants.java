/*
 * Holds JPEG marker codes as Java bytes, so codes above 0x7f are negative (M_SOI, 0xd8, equals
 * -40) and compare equal only to bytes, not to the int from read(). Also holds the zig-zag
 * coefficient order and the per-component table choices.
 */
package com.gp.image.jpg;

public class JPGConstants {

	///Keys telling the decoder things about the current jpeg image

	public static final byte M_SOF0 = (byte) 0xc0;	/*Basic technique*/ //sof
	public static final byte M_SOF1 = (byte) 0xc1;
	public static final byte M_SOF2 = (byte) 0xc2;
	public static final byte M_SOF3 = (byte) 0xc3;

	public static final byte M_SOF5 = (byte) 0xc5;
	public static final byte M_SOF6 = (byte) 0xc6;
	public static final byte M_SOF7 = (byte) 0xc7;

	public static final byte M_JPG = (byte) 0xc8;

	public static final byte M_SOF9 = (byte) 0xc9;
	public static final byte M_SOF10 = (byte) 0xca;
	public static final byte M_SOF11 = (byte) 0xcb;

	public static final byte M_SOF13 = (byte) 0xcd;
	public static final byte M_SOF14 = (byte) 0xce;
	public static final byte M_SOF15 = (byte) 0xcf;

	public static final byte M_DHT = (byte) 0xc4;

	public static final byte M_DAC = (byte) 0xcc;

	/*restart segment markers*/
	public static final byte M_RST0 = (byte) 0xd0;
	public static final byte M_RST1 = (byte) 0xd1;
	public static final byte M_RST2 = (byte) 0xd2;
	public static final byte M_RST3 = (byte) 0xd3;
	public static final byte M_RST4 = (byte) 0xd4;
	public static final byte M_RST5 = (byte) 0xd5;
	public static final byte M_RST6 = (byte) 0xd6;
	public static final byte M_RST7 = (byte) 0xd7;

	public static final byte M_SOI = (byte) 0xd8; /*start of image */

	public static final byte M_EOI = (byte) 0xd9; /*end of image */

	public static final byte M_SOS = (byte) 0xda; /*start of scan */

	public static final byte M_DQT = (byte) 0xdb;

	public static final byte M_DNL = (byte) 0xdc;
	public static final byte M_DRI = (byte) 0xdd;
	public static final byte M_DHP = (byte) 0xde;
	public static final byte M_EXP = (byte) 0xdf;

	public static final byte M_APP0 = (byte) 0xe0;
	public static final byte M_APP15 = (byte) 0xef;

	public static final byte M_JPG0 = (byte) 0xf0;
	public static final byte M_JPG13 = (byte) 0xfd;
	public static final byte M_COM = (byte) 0xfe;

	public static final byte M_TEM = (byte) 0x01;

	public static final byte M_ERROR = (byte) 0x00;

	// Zig-zag order of the coefficients in an 8x8 block.
	public static final int jpegZOrder[] = {0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41,
				34, 27, 20, 13, 6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52,
				45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

	/**
	 * Indexed by component: component 0 uses table 0, and components 1 and 2 share table 1, for
	 * quantization, DC and AC tables alike.
	 */
	public static final int QtableNumber[] = {0, 1, 1};
	public static final int DCtableNumber[] = {0, 1, 1};
	public static final int ACtableNumber[] = {0, 1, 1};

}
