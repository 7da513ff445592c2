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
	
	public Vector getFonts(String s)
	{
		return archive.getFonts(s);
	}

    /**
     * Must run before newGraphics or getDefaultInstance, which read anInst; each call replaces the
     * instance.
     */
    public static void init(FArchive _fArchive)
    {
	    anInst = new LDevice(_fArchive);
    }

    private LDevice(FArchive fArchive2)
	{
		super(fArchive2);
		uniqueID = 1;
		// Fonts get ids 1..n in archive order, and uniqueID ends one past them. For example, three
		// fonts get ids 1, 2, 3 and uniqueID becomes 4.
		if(fArchive2.isEmpty())
			throw new RuntimeException("No Flash Fonts were found in:\n" + fArchive2.fontsDir.getAbsolutePath());
		for(int i = 0; i < fArchive2.fonts.length; i++)
			fArchive2.fonts[i].setId(uniqueID++);
	}

	public static FGraphics newGraphics(FOutputStream fOutputStream, int i, int j) throws IOException
	{
		return new FGraphics(fOutputStream, i, j, anInst.uniqueID, new FFontManager(anInst));
	}

    public static LDevice getDefaultInstance()
    {
	    return anInst;
    }
	
	private static LDevice anInst;

}
