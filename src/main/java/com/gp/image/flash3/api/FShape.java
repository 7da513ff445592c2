/*
 * Encodes drawing calls as bit-packed shape records in the inherited buffer, with pixel
 * coordinates scaled by 20. Public methods scale their input and go through _move, _line and
 * _curve. A move is only remembered; each edge first calls flushChangeRecords, which writes style
 * data and then a change record carrying the pending move and current style indices. The style
 * setters mark the state dirty, init resets it for reuse, and done closes the records.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.awt.FFillStyle;
import com.gp.image.flash3.awt.FLineStyle;
import com.gp.image.flash3.io.FOutputStream;

import java.awt.Point;
import java.io.IOException;
import java.util.Vector;

public class FShape extends FElement {
	private boolean dirty;
	private boolean initialStylesWritten;
	
	private Point moveTo;

	private int maxStyles = 1;
	private int fillBits, lineBits;
	
	private Vector lineStyles = new Vector (), fillStyles = new Vector ();
	/**
	 * These are 1-based list positions with 0 for none, or -1 while a newly added style waits for
	 * writeStyleInfo.
	 */
	private int lineStyleIndex, fillStyleIndex;

	private static final double C0 = .8535d;
	private static final double C1 = .1465d;
	private static final double C2 = .207d;

	private void _move (int x, int y) {
		moveTo = new Point (x, y);
	}
	
	/**
	 * This acts only when a style was added after the initial arrays went out (a -1 index): it
	 * emits a record carrying fresh style arrays, and writeStyleInfo then replaces the -1 with the
	 * new entry's position.
	 */
	private void writeStyleRecord () throws IOException {
		if (fillStyleIndex == -1 || lineStyleIndex == -1) {
			os.writeUBits (0, 1); // end of shape.
			os.writeUBits (1, 1); // more...
			os.writeUBits (1, 1); // Line Type
			os.writeUBits (0, 1); // New Lines
			os.writeUBits (1, 1); // New Fills
			os.writeUBits (0, 1); // MoveTo
			os.writeUBits (0, fillBits); // Last Style Index
			os.writeUBits (0, lineBits); // New Style Index
			writeStyleInfo (); // Fill and Line
		}
	}
	
	public void rect (int x, int y, int width, int height) throws IOException {
		_rect (x * 20, y * 20, width * 20, height * 20);
	}
	
	private void _rect (int x, int y, int width, int height) throws IOException {
		_move (x, y);
		_line (width, 0);
		_line (0, height);
		_line (-width, 0);
		_line (0, -height);
	}
	
	// Returns the 1-based index of a known style, or -1 after adding a copy of a new one.
	private int styleIndexOf (Vector v, Object obj) {
		int x = 0;
		
		if (obj != null) {
			x = v.indexOf (obj);
			if (x != -1) {
				x++;
			}
		}
	
		// An unknown style is stored through copy(), after the oldest entry is dropped once the
		// list holds maxStyles; the -1 result makes writeStyleInfo resolve the index later.
		if (x == -1) {
			if (maxStyles > 0 && v.size () >= maxStyles) {
				v.removeElementAt (0);
			}
			v.addElement (((FCloneable) obj).copy ());
		}
		
		return x;
	}
	
	public void line (int x1, int y1, int x2, int y2) throws IOException {
		_move (x1 * 20, y1 * 20);
		_line ((x2 - x1) * 20, (y2 - y1) * 20);
	}
	
	public void line (double x1, double y1, double x2, double y2) throws IOException {
		_move ((int) (x1 * 20), (int) (y1 * 20));
		_line ((int) ((x2 - x1) * 20), (int) ((y2 - y1) * 20));
	}
	
	public void polyline (int[] x, int[] y, int len) throws IOException {
		_poly (x, y, len, false);
	}
	
	public void oval (int x, int y, int width, int height) throws IOException {
		_oval (x * 20, y * 20, width * 20, height * 20);
	}
	
	public void arc (int x, int y, int width, int height, int startAngle, int arcAngle) throws IOException {
		_arc (x * 20, y * 20, width * 20, height * 20, startAngle, arcAngle, false);
	}

	/**
	 * The oval starts at (x + w0, y + h0) and draws eight curves whose control and anchor deltas
	 * cancel in total, so it ends where it began.
	 */
	private void _oval (int x, int y, int width, int height) throws IOException {
		int w0 = (int) (C0 * width);
		int w1 = (int) (C1 * width);
		int w2 = (int) (C2 * width);

		int h0 = (int) (C0 * height);
		int h1 = (int) (C1 * height);
		int h2 = (int) (C2 * height);
		
		_move (x + w0, y + h0); // 0
		_curve (-w1, h1, -w2, 0); // 1
		_curve (-w2, 0, -w1, -h1); // 2
		_curve (-w1, -h1, 0, -h2); // 3
		_curve (0, -h2, w1, -h1); // 4
		_curve (w1, -h1, w2, 0); // 5
		_curve (w2, 0, w1, h1); // 6
		_curve (w1, h1, 0, h2); // 7
		_curve (0, h2, -w1, h1); // 0
	}
	
	private void _arc (int x, int y, int width, int height, int startAngle, int arcAngle, boolean pie) throws IOException {
		// A negative sweep becomes the same span run forward: start 90, sweep -30 becomes start
		// 60, sweep 30.
		if (arcAngle < 0) {
			startAngle += arcAngle;
			arcAngle = -arcAngle;
		}
	
		startAngle = normalized (startAngle);
		// A full turn stays 360, so it is not taken for an empty sweep.
		arcAngle = arcAngle >= 360 ? 360 : normalized (arcAngle);

		// x and y now name the centre; rim points are offsets of half the width times cos and half
		// the height times sin.
		x += width / 2;
		y += height / 2;

		double rad;
		int oy = 0;
		int ox = 0;
		
		// A pie keeps the zero offset, so it starts at the centre and its first edge is the radius
		// to the rim.
		if (!pie) {
			rad = (-startAngle * Math.PI) / 180d;
			oy = (int) (Math.sin (rad) / 2 * height);
			ox = (int) (Math.cos (rad) / 2 * width);
		}
	
		_move (x + ox, y + oy);
	
		int nx = ox;
		int ny = oy;
		
		if (width > 0 && height > 0) {
			// The arc advances in 5-degree steps, and each edge is the difference between
			// truncated rim points, so rounding does not build up.
			for (int i = 0; i < arcAngle; i += 5) {
				rad = (-(startAngle + i) * Math.PI) / 180d;
				ny = (int) (Math.sin (rad) / 2 * height);
				nx = (int) (Math.cos (rad) / 2 * width);
				_line (nx - ox, ny - oy);
				ox = nx; oy = ny;
			}
			
			
			// A last edge lands on the exact end angle: a 93-degree sweep gets 19 stepped edges,
			// then this one.
			rad = (-(startAngle + arcAngle) * Math.PI) / 180d;
			ny = (int) (Math.sin (rad) / 2 * height);
			nx = (int) (Math.cos (rad) / 2 * width);
			_line (nx - ox, ny - oy);
			ox = nx; oy = ny;
		}
		
		if (pie) {
			_line (-ox, -oy);
		}
	}
	
	private void _line (int x, int y) throws IOException {
		// Both deltas share one width of at least 2 bits, stored minus 2 in four bits.
		int bits = Math.max (Math.max (2, FOutputStream.getSignedBitSize (x)), FOutputStream.getSignedBitSize (y));

		flushChangeRecords ();
		
		os.writeUBits (3, 2);
		os.writeUBits (bits - 2, 4);
		
		if (x == 0 || y == 0) { // only one of them is different than zero.
			os.writeUBits (0, 1);		
			if (y != 0) { // vertical
				os.writeUBits (1, 1); // under the assumption that not both of the pair of offsets are zero we only need to check whether y is zero here.
				os.writeSBits (y, bits);
			}
			else { // horizontal.
				os.writeUBits (0, 1);
				os.writeSBits (x, bits);
			}
		}
		else {
			os.writeUBits (1, 1);
			os.writeSBits (x, bits);
			os.writeSBits (y, bits);
		}
	}
	
	/**
	 * This writes a non-edge record whose flags announce a style selection and, when one is
	 * pending, a move; the fill and line indices follow at the widths set by writeStyleInfo.
	 */
	protected void writeChangeRecord () throws IOException {
		if (dirty || moveTo != null) {
			os.writeUBits (0, 1);
			os.writeUBits (0, 1);
			os.writeUBits (1, 1);
			os.writeUBits (0, 1);
			os.writeUBits (1, 1);
			os.writeUBits (moveTo != null ? 1 : 0, 1);
			if (moveTo != null) {
				os.writePair (moveTo.x, moveTo.y);
			}
			os.writeUBits (fillStyleIndex, fillBits);
			os.writeUBits (lineStyleIndex, lineBits);
			
			moveTo = null;
		}
	}
	
	public void setLineStyle (FLineStyle lineStyle) {
		lineStyleIndex = styleIndexOf (lineStyles, lineStyle);
		
		dirty = true;
	}
	
	/**
	*  Do _not_ call this method manually.
	*/
	public void done () throws IOException {
		// A shape with no edges still needs its style arrays.
		if (!initialStylesWritten) {
			writeStyleInfo ();
		}
	
		os.writeUBits (0, 6); // End Shape
		os.flush (); // flush last byte
		super.done ();
	}

	/**
	 * Any angle is brought into 0..359 by whole turns: -30 gives 330, and 725 gives 5.
	 */
	private static final int normalized (int angle) {
		for (; angle < 0; angle += 360);
		for (; angle >= 360; angle -= 360);
		return angle;
	}
	
	private void _poly (int[] x, int[] y, int length, boolean close) throws IOException {
		if (length == 0) return;
		int ox = x[0];
		int oy = y[0];
		
		_move (ox * 20, oy * 20);
		
		for (int i = 1; i < length; i++) {
			_line (
				(x[i] - ox) * 20,
				(y[i] - oy) * 20
			);
			ox = x[i];
			oy = y[i];
		}

		// A polygon adds a closing edge only when its last point differs from the first.
		if (close && (x[0] != ox || y[0] != oy)) {
			_line (
				(x[0] - ox) * 20,
				(y[0] - oy) * 20
			);
		}
	}
	    
	private void writeVector (Vector vector) throws IOException {
		os.writeUI8 (vector.size ()); // 255 items.
		for (int i = 0; i < vector.size (); i++) {
			((FWriteable) vector.elementAt (i)).writeTo (os);
		}
	}
	    
	/**
	 * A curve is stored as control then anchor deltas, all at one width of at least 2 bits.
	 */
	private void _curve (int cx, int cy, int ax, int ay) throws IOException {
		flushChangeRecords ();
		
		int bits = Math.max (Math.max (Math.max (Math.max (2, FOutputStream.getSignedBitSize (cx)), FOutputStream.getSignedBitSize (cy)), FOutputStream.getSignedBitSize (ax)), FOutputStream.getSignedBitSize (ay));

		os.writeUBits (2, 2);
		os.writeUBits (bits - 2, 4);
		os.writeSBits (cx, bits);
		os.writeSBits (cy, bits);
		os.writeSBits (ax, bits);
		os.writeSBits (ay, bits);
	}
		
	protected void writeEmptyRecord () throws IOException {
		if (dirty || moveTo != null) {
			os.writeUBits (0, 1);
			os.writeUBits (0, 1);
			os.writeUBits (0, 1);
			os.writeUBits (0, 1);
			os.writeUBits (0, 1);
			os.writeUBits (1, 1);
			os.writePair (0, 0);
		}
	}
	    
	/**
	 * This pads to a byte, writes the fill then line arrays, derives the index widths from the
	 * list sizes, and resolves a -1 index to the last entry, where styleIndexOf appended.
	 */
	protected void writeStyleInfo () throws IOException {
		os.flush ();
	
		writeVector (fillStyles);
		writeVector (lineStyles);

		fillBits = FOutputStream.getUnsignedBitSize (fillStyles.size ());
		lineBits = FOutputStream.getUnsignedBitSize (lineStyles.size ());
	
		os.writeUBits (fillBits, 4);
		os.writeUBits (lineBits, 4);
	
		initialStylesWritten = true;
		if (lineStyleIndex == -1) {
			lineStyleIndex = lineStyles.size ();
		}
		if (fillStyleIndex == -1) {
			fillStyleIndex = fillStyles.size ();
		}
	}
		    
	/**
	 * The order matters: the change record uses the widths and indices that the style output sets.
	 */
	protected void flushChangeRecords () throws IOException {
		if (dirty || moveTo != null) {
			if (!initialStylesWritten) {
				writeStyleInfo ();
			}
			else {
				writeStyleRecord ();
			}
			writeChangeRecord ();
			dirty = false;
		}
	}
	
	/**
	 * Indices of 0 select no style until a setter runs.
	 */
	public void init (int characterId, FRectangle bounds) throws IOException {
		super.init (characterId, bounds);
	
		initialStylesWritten = false;
		dirty = false;
		moveTo = null;

		lineStyles.removeAllElements ();
		fillStyles.removeAllElements ();
		
		lineStyleIndex = 0;
		fillStyleIndex = 0;
	}
	
	public void pie (int x, int y, int width, int height, int startAngle, int arcAngle) throws IOException {
		_arc (x * 20, y * 20, width * 20, height * 20, startAngle, arcAngle, true);
	}
	
	public void setFillStyle (FFillStyle fillStyle) {
		fillStyleIndex = styleIndexOf (fillStyles, fillStyle);

		dirty = true;
	}
	
	public void polygon (int[] x, int[] y, int length) throws IOException {
		_poly (x, y, length, true);
	}
}
