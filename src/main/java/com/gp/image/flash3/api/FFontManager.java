/*
 * Font manager for the Flash device; it returns the font instances built by UFontManager cast to
 * FFont.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.LDevice;
import com.gp.image.font.UFontManager;

import java.awt.Font;

public class FFontManager extends UFontManager {

	public FFontManager(LDevice d)
	{
		super(d);
	}
	
	public FFont getFont(String f, boolean isBold, boolean isItalic)
	{
		return (FFont) super.getFontInstance(f, isBold, isItalic);
	}
	public FFont getFont(Font f){ return (FFont) super.getFontInstance(f);}	

}
