/*
 * Scales an FFont's font-unit metrics to a point size as value * size / 960. resolve turns a
 * string into glyph indices and scaled advances, and equality and hashing go by font id and size.
 */
package com.gp.image.flash3.api;

import java.awt.Font;
import java.awt.FontMetrics;

public class FFontMetrics extends FontMetrics
{
	/**
	 * Divisor from font units to size, e.g. an advance of 480 at size 12 gives 480 * 12 / 960 = 6.
	 */
	private static final int ratio = 960;	
	
	private FFont font;
	private int size;
	
	public int getId() { return font.getId();}
	public FTextRecord resolve(String origString)
	{
		FTextRecord tr = new FTextRecord(new int[origString.length()], new int[origString.length()]);
		
		for(int i = 0; i < origString.length(); i++)
		{
			int index = font.indexOf(origString.charAt(i));
			tr.glyphs[i] = index;
			// Advances here are divided by 960 / 20 = 48, twenty times the scale of charWidth,
			// e.g. 480 at size 12 gives 120.
			tr.advances[i] = (font.getAdvance(index)) * size / (ratio / 20); 						
		}
		
		return tr;
	}
	
	public FFontMetrics(Font f, FFont dt)
	{
		super(f);
		font = dt;
		size =(int) f.getSize();
		
	}
	
	public int getSize(){return size;}

	public int hashCode()
	{
		// Equal metrics share id and size, so they always produce the same hash.
		return getId() | getSize();
	}
	
	public boolean equals(Object o)
	{
		if(this == o)
			return true;
		
		if(!(o instanceof FFontMetrics))
			return false;
		
		FFontMetrics fo = (FFontMetrics) o;
		
		return fo.getId() == getId() &&	fo.getSize() == getSize();
		
	}
	
	public int charWidth(char c)
	{
		return (int)((font.charWidth(c) * size / ratio));
	}
	
	public int charsWidth(char[] ca, int start, int len)
	{
		int ow = 0;
		// Unscaled widths are summed first and the total is scaled once, so integer truncation
		// happens only once.
		for(int i = start; i < start + len; i++)
			ow += font.charWidth(ca[i]);
		
		return (int)(ow * size / ratio);
	}
	
	public int getAscent()
	{
		return  font.getAscent() * size / ratio;
	}

	public int getDescent()
	{
		return  font.getDescent() * size / ratio;
	}
	
		public int getLeading()
		{
			return  font.getLeading() * size / ratio;
		}
		
		public int getMaxAdvance()
		{
			return font.getMaxAdvance() * size / ratio;
		}		
}
