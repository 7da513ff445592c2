/*
 * Holds one static font device built over an FArchive. init must run before newGraphics or
 * getDefaultInstance; until then the static instance is null. The constructor numbers every
 * archived font starting at 1, and newGraphics passes the next free number to each FGraphics.
 */
package com.gp.image.flash3;

import com.gp.image.flash3.api.FArchive;
import com.gp.image.flash3.api.FFontManager;
import com.gp.image.flash3.awt.FGraphics;
import com.gp.image.flash3.io.FOutputStream;
import com.gp.image.font.UDevice;
import com.gp.image.font.UFontDescriptionInterface;

import java.io.IOException;
import java.util.Vector;

public class LDevice extends UDevice
{
	public int uniqueID;

	public UFontDescriptionInterface getDefaultFont()
	{
		return archive.getDefaultFont();
	}
	
	public Vector getFonts(String fontName)
	{
		return archive.getFonts(fontName);
	}

    public static void init(FArchive fa)
    {
	    anInst = new LDevice(fa);
    }

    /**
     * Rejects an archive with no fonts. Otherwise it gives fonts the ids 1 to n in array order,
     * leaving uniqueID at n + 1. With three fonts, uniqueID ends at 4.
     */
    private LDevice(FArchive fa)
	{
		super(fa);
		uniqueID = 1;
		if(fa.isEmpty())
			throw new RuntimeException("No Flash Fonts were found in:\n" + fa.fontsDir.getAbsolutePath());
		for(int i = 0; i < fa.fonts.length; i++)
			fa.fonts[i].setId(uniqueID++);
	}

	public static FGraphics newGraphics(FOutputStream fOutputStream, int width, int height) throws IOException
	{
		return new FGraphics(fOutputStream, width, height, anInst.uniqueID, new FFontManager(anInst));
	}

    public static LDevice getDefaultInstance()
    {
	    return anInst;
    }
	
	private static LDevice anInst;

}
