/*
 * Describes a stroke as a width and a color, written out as a 16-bit width followed by three color
 * bytes through FOutputStream, with ready-made styles for eight standard AWT colors. Equality and
 * hashing both use width and color, so instances work as map keys. The fields are public and
 * mutable, so changing one while the instance is a key in a hash map hides it from lookup.
 */
package com.gp.image.flash3.awt;

import com.gp.image.flash3.api.FCloneable;
import com.gp.image.flash3.api.FWriteable;
import com.gp.image.flash3.io.FOutputStream;

import java.awt.Color;
import java.io.IOException;

public class FLineStyle implements FWriteable, FCloneable, Cloneable {
	
	/**
	 * Each preset uses width 20, the same width newLineStyle applies.
	 */
	public static final FLineStyle White=new FLineStyle(20,Color.white);
	public static final FLineStyle Black=new FLineStyle(20,Color.black);
	public static final FLineStyle Red=new FLineStyle(20,Color.red);
	public static final FLineStyle Green=new FLineStyle(20,Color.green);
	public static final FLineStyle Blue=new FLineStyle(20,Color.blue);
	public static final FLineStyle Cyan=new FLineStyle(20,Color.cyan);
	public static final FLineStyle Magenta=new FLineStyle(20,Color.magenta);
	public static final FLineStyle Yellow=new FLineStyle(20,Color.yellow);	
	
	public int width;        
	public Color color;

public void writeTo(FOutputStream os) throws IOException {
	// The width goes out low byte first, and only its low 16 bits are kept.
	os.writeUI16(width);
	os.writeColor(color);
}

public FLineStyle(int width,Color color) {
	this.width=width;
	this.color=color;
}

public int hashCode() {
	// Equal styles share width and color, so the OR of the two hashes also matches.
	return  color.hashCode()|new Integer(width).hashCode();
}
     
public boolean equals(Object obj) {
	if(obj == null)return false;
	if(obj == this)return true;
	if(obj instanceof FLineStyle)return equalsTo((FLineStyle)obj);
	return false;
}

public Object copy() {
	// Object.clone gives a shallow copy, so the Color reference is shared; the class implements
	// Cloneable, so the catch is not reached.
	try {return this.clone();}
	catch(CloneNotSupportedException e) {return null;}
}

private boolean equalsTo(FLineStyle obj) {
        if((width == obj.width) && color.equals(obj.color)) return true;
        return false;
}

public static final FLineStyle newLineStyle(Color color) {
	return new FLineStyle(20, color);
}

}
