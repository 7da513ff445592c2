/*
 * Affine transform written as an SVG matrix attribute. writeTo skips it when it equals the
 * identity NULL, and a constructor taking an angle builds a rotation.
 */
package com.gp.image.svg;

import java.io.IOException;

public class SMatrix
{
	public static final SMatrix NULL = new SMatrix();
	/**
	 * Quarter-turn rotation; Math.cos(PI/2) is about 6e-17, not 0, so this never equals NULL and
	 * is always written.
	 */
	public static final SMatrix RTTD = new SMatrix(Math.PI/2);

 	public double scaleX = 1;
 	public double scaleY = 1;
 	public double skewX  = 0;
 	public double skewY  = 0;
	public double translateX = 0;
	public double translateY = 0;

	public void writeTo(SVGOutputStream os, String transform) throws IOException {
		// The identity writes nothing, so callers can pass NULL freely.
		if(this.equals(NULL)) return;
		os.write(transform);
		os.write('=');
		os.write("\"");
		// Values are written in the order scaleX, skewX, skewY, scaleY, translateX, translateY,
		// which fills SVG's a to f.
		os.write("matrix(");
		os.write(this.scaleX, 4);
		os.write(',');
		os.write(this.skewX, 4);
		os.write(',');
		os.write(this.skewY, 4);
		os.write(',');
		os.write(this.scaleY, 4);
		os.write(',');
		os.write(this.translateX, 4);
		os.write(',');
		os.write(this.translateY, 4);
		os.write(')');
		os.write('\"');
		os.space();
	}

 	private SMatrix() {}
	
 	public SMatrix(double scaleX, double scaleY, double skewX, double skewY, double translateX, double translateY) {
 		this.scaleX = scaleX;
 		this.scaleY = scaleY;
 	 	this.skewX 	= skewX;
 	 	this.skewY 	= skewY;
 		this.translateX = translateX;
 		this.translateY = translateY;
 	}

 	// rotation by the given angle in radians
 	public SMatrix(double rad) {
 		// For rad = PI/2: scaleX and scaleY are near 0, skewX is 1 and skewY is -1.
 		skewX  = Math.sin(rad);
 		skewY  = -skewX;
 		scaleX = scaleY = Math.cos(rad);
 	}
 	
 	public int	hashCode() {
 		return Double.hashCode(scaleX) |
 				Double.hashCode(scaleY) |
 				Double.hashCode(skewX) |
 				Double.hashCode(skewY) |
 				Double.hashCode(this.translateX) |
 				Double.hashCode(this.translateY);
 	}

	/**
	 * Fields are compared with !=, so a matrix with a NaN component equals no other matrix.
	 */
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj == null) return false;
		if (! (obj instanceof SMatrix)) return false;
		SMatrix o = (SMatrix) obj;
		if (o.scaleX != this.scaleX) return false;
		if (o.scaleY != this.scaleY) return false;
		if (o.skewX != this.skewX) return false;
		if (o.skewY != this.skewY) return false;
		if (o.translateX != this.translateX) return false;
		if (o.translateY != this.translateY) return false;
		return true;
	}
	
}
