/*
 * Performs the forward 8×8 DCT and quantization of one block. The constructor turns a quality into
 * a scale, and init uses it to scale two base matrices into quantum and folds those into divisors.
 * The divisors hold reciprocals that include per-row and per-column factors and a factor of 8.
 * process level-shifts a block into the shared output buffer and runs a one-dimensional butterfly
 * transform along every row, then every column, in place. It then multiplies each result by its
 * divisor.
 */
package com.gp.image.jpg;

public class JPGDCT {

	private static final int[] ql_initmtrx = {16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55, 14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62, 18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92, 49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99};
	private static final int[] qc_initmtrx = {17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99, 24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99};

	public static final int BlockSize = 8;

	/**
	 * Quantizer values after quality scaling, row-major: table 0 comes from the first base matrix
	 * and table 1 from the second.
	 */
	public int quantum[][] = new int[][]{new int[64], new int[64]};
	/**
	 * Reciprocals of quantum times the row and column factors times 8, so quantizing is a
	 * multiply.
	 */
	public double divisors[][] = new double[][]{new double[64], new double[64]};

	/**
	 * colors is an 8×8 block of 0–255 samples indexed [row][column], and $Table picks divisor
	 * table 0 or 1. The result is row-major (u * 8 + v), not zig-zag, and each call overwrites
	 * output.
	 */
	public int[] process(float[][] colors, int $Table) {
		int r, c;

		//apply level shift from [0  255] to [-128  +127]
		r = 0;
		do {
			c = 0;
			do {
				// Shifts 0–255 into -128–127; since the transform is linear, a flat block of 128
				// yields all zeros.
				output[r][c] = colors[r][c] - 128.0;
			} while ((++c) < BlockSize);
		} while ((++r) < BlockSize);

		double[] op_u;
		double out_0, out_1, out_2, out_3, out_4, out_5, out_6, out_7;
		double tmp10, tmp11, tmp12, tmp13;
		double z1, z2, z3, z4, z5, z11, z13;

		/// Horizontal steps
		int u = 0;
		do {
			op_u = output[u];

			/// Local Variables
			out_0 = op_u[0] + op_u[7];   //s_07
			out_1 = op_u[1] + op_u[6];   //s_16
			out_2 = op_u[2] + op_u[5];   //s_25
			out_3 = op_u[3] + op_u[4];   //s_34

			out_4 = op_u[3] - op_u[4];   //d_34
			out_5 = op_u[2] - op_u[5];   //d_25
			out_6 = op_u[1] - op_u[6];   //d_16
			out_7 = op_u[0] - op_u[7];   //d_07

			/// Even Part
			tmp10 = out_0 + out_3;
			tmp11 = out_1 + out_2;
			tmp12 = out_1 - out_2;
			tmp13 = out_0 - out_3;

			// Even outputs land at 0, 4, 2 and 6, and the odd ones below at 5, 3, 1 and 7; the row
			// is overwritten only after all eight inputs sit in locals.
			op_u[0] = tmp10 + tmp11;
			op_u[4] = tmp10 - tmp11;

			z1 = (tmp12 + tmp13) * sin_1_4;

			op_u[2] = tmp13 + z1;
			op_u[6] = tmp13 - z1;

			/// Odd Part
			tmp10 = out_4 + out_5;
			tmp11 = out_5 + out_6;
			tmp12 = out_6 + out_7;

			z5 = (tmp10 - tmp12) * sin_1_8;
			z2 = cos_1_8_m_sin_1_8 * tmp10 + z5;
			z4 = cos_1_8_p_sin_1_8 * tmp12 + z5;
			z3 = tmp11 * sin_1_4;

			z11 = out_7 + z3;
			z13 = out_7 - z3;

			op_u[5] = z13 + z2;
			op_u[3] = z13 - z2;
			op_u[1] = z11 + z4;
			op_u[7] = z11 - z4;

		} while ((++u) < BlockSize);

		/// Vertical steps
		int v = 0;
		// The column pass transforms the row results already in output, completing the
		// two-dimensional transform.
		do {
			/// Local Variables
			out_0 = output[0][v] + output[7][v];   //s_07
			out_1 = output[1][v] + output[6][v];   //s_16
			out_2 = output[2][v] + output[5][v];   //s_25
			out_3 = output[3][v] + output[4][v];   //s_34

			out_4 = output[3][v] - output[4][v];   //d_34
			out_5 = output[2][v] - output[5][v];   //d_25
			out_6 = output[1][v] - output[6][v];   //d_16
			out_7 = output[0][v] - output[7][v];   //d_07

			/// Even Part
			tmp10 = out_0 + out_3;
			tmp11 = out_1 + out_2;
			tmp12 = out_1 - out_2;
			tmp13 = out_0 - out_3;

			output[0][v] = tmp10 + tmp11;
			output[4][v] = tmp10 - tmp11;

			z1 = (tmp12 + tmp13) * sin_1_4;

			output[2][v] = tmp13 + z1;
			output[6][v] = tmp13 - z1;

			/// Odd Part
			tmp10 = out_4 + out_5;
			tmp11 = out_5 + out_6;
			tmp12 = out_6 + out_7;

			z5 = (tmp10 - tmp12) * sin_1_8;
			z2 = cos_1_8_m_sin_1_8 * tmp10 + z5;
			z4 = cos_1_8_p_sin_1_8 * tmp12 + z5;
			z3 = tmp11 * sin_1_4;

			z11 = out_7 + z3;
			z13 = out_7 - z3;

			output[5][v] = z13 + z2;
			output[3][v] = z13 - z2;
			output[1][v] = z11 + z4;
			output[7][v] = z11 - z4;

		} while ((++v) < BlockSize);

		// Quantization
		int quantizedpixelBlock[] = new int[64];

		//Apply Quantizer Matrix and Quantize
		double divis[] = divisors[$Table];

		u = 0;
		do {
			v = 0;
			do {
				// The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
				quantizedpixelBlock[(u << 3) + v] = (int) (output[u][v] * divis[(u << 3) + v]);
			} while ((++v) < BlockSize);
		} while ((++u) < BlockSize);

		return quantizedpixelBlock;              //return Block of quantizated values
	}

	public JPGDCT(int $jpegQvalue) {
		// Quality is clamped, so 0 acts as 1 and 150 acts as 100.
		$jpegQvalue = Math.min(Math.max(1, $jpegQvalue), 100);

		// Below 50 the scale is 5000 / q, otherwise 200 - 2q: q 10 gives 500, q 50 gives 100
		// (matrices unchanged), q 75 gives 50 and q 100 gives 0.
		int $jpegQMscale = $jpegQvalue < 50 ? 5000 / ($jpegQvalue) : 200 - ($jpegQvalue) * 2;

		init(quantum[0], ql_initmtrx, divisors[0], $jpegQMscale);
		init(quantum[1], qc_initmtrx, divisors[1], $jpegQMscale);
	}

	private void init(int[] quantum, int[] ql_initmtrx, double[] dcts, int $jpegQMscale) {
		//Inputs are default Quantization matrix and $jpegQMscale 

		final double val1_e = (1.387039845);
		final double val1_f = (1.306562965);
		final double val1_g = (1.175875602);
		final double val1_i = (0.785694958);
		final double val1_j = (0.541196100);
		final double val1_k = (0.275899379);

		// per-row/column scale factors folded into the divisors
		final double[] fdt_fact = new double[]{1.0, val1_e, val1_f, val1_g, 1.0, val1_i, val1_j, val1_k};

		//$jpegQMscale: scale factor

		int k = 0;
		System.arraycopy(ql_initmtrx, 0, quantum, 0, ql_initmtrx.length);
		do {
			// Rounds to the nearest percentage of the base: 16 at scale 50 gives (800 + 50) / 100
			// = 8. The clamp keeps values in 1..255, so scale 0 still yields 1.
			quantum[k] = (quantum[k] * $jpegQMscale + 50) / 100;
			quantum[k] = Math.max(1, Math.min(255, quantum[k]));
		} while ((++k) < 64);

		int u = 0, v;
		k = 0;
		do {
			v = 0;
			do {
				// At scale 50 the first entry is 1 / (8 * 1 * 1 * 8) = 1/64.
				dcts[k] = (1.0 / (quantum[k] * fdt_fact[u] * fdt_fact[v] * 8.0));
				k++;
			} while ((++v) < BlockSize);
		} while ((++u) < BlockSize);
	}

	/// DCT
	
	private static final double
					sin_1_4 = 0.7071067690849304,
					sin_1_8 = 0.3826834261417389,
					cos_1_8_p_sin_1_8 = 1.3065630197525024,
					cos_1_8_m_sin_1_8 = 0.5411961078643799;

	private static final double
					A = sin_1_4,
					B = sin_1_8,
					C = cos_1_8_p_sin_1_8,
					D = cos_1_8_m_sin_1_8;

	// working buffer of the DCT

	private final double[][] output = new double[BlockSize][BlockSize];

}
