/*
 * Scans a fonts directory for files whose names match the configured patterns. It reads every
 * DefineFont2 tag in those files into FFontDescription objects. The fonts array is fixed after
 * construction and answers lookups by name, style and alias. getDefaultFont returns the first
 * loaded font.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.awt.FGraphics;
import com.gp.image.flash3.io.FFileRef;
import com.gp.image.flash3.io.FToken;
import com.gp.image.flash3.io.FTokenInputStream;
import com.gp.image.server.IcFMTable;
import com.gp.image.server.IcProperties;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class FArchive
{

	/**
	 * Keeps first-seen order, and lists a name shared by bold or italic variants once.
	 */
	public Vector getFontNames()
	{
		Vector names = new Vector();
		for(int i = 0; i < fonts.length; i++)
			if(!names.contains(fonts[i].getFontName()))
				names.addElement(fonts[i].getFontName());

		return names;
	}
	
	/**
	 * Without a font map the result is an empty Vector, never null.
	 */
	public Vector getAliases(String fontName)
	{
		if(fontMap != null)
			return fontMap.getAliases(fontName);
		else
			return new Vector();
	}
	
	public String toString()
	{
		StringBuffer names = new StringBuffer();
		for(int i = 0; i < fonts.length; i++)
		{
			if(i > 0)
				names.append(':');
			names.append(fonts[i].getFontName());
		}

		return names.toString();
	}

	public FArchive(IcProperties icProperties)
	{
		this(icProperties.vdTable.getFontsRoot(), icProperties.fonts, icProperties.fontMap);
	}

	/**
	 * If the directory is missing or unreadable, list returns null and the archive is left empty.
	 * An IOException while loading becomes a RuntimeException. Files are loaded in pattern order,
	 * then in directory-listing order.
	 */
	public FArchive(String path, Vector fonts, IcFMTable fontMap)
	{
		this.fontMap = fontMap;
		fontsDir = new File(path);
		String files[] = fontsDir.list();
		if(files != null)
		{
			Vector found = new Vector();
			Enumeration patterns = fonts.elements();
			while(patterns.hasMoreElements())
			{
				try
				{
					String pattern = patterns.nextElement().toString();
					for(int i = 0; i < files.length; i++)
						if(match(files[i], pattern))
							load(new File(fontsDir, files[i]), found);

				}
				catch(IOException e)
				{
					throw new RuntimeException(e.toString());
				}
			}
			this.fonts = new FFontDescription[found.size()];
			found.copyInto(this.fonts);
		} else
		{
			this.fonts = new FFontDescription[0];
		}
	}

	public int size()
	{
		return fonts.length;
	}

	/**
	 * Returns the first font whose name matches case-sensitively and whose bold and italic flags
	 * both equal the arguments, or -1.
	 */
	public int indexOf(String fontName, boolean isBold, boolean isItalic)
	{
		for(int i = 0; i < fonts.length; i++)
			if(fonts[i].getFontName().equals(fontName) && fonts[i].isBold() == isBold && fonts[i].isItalic() == isItalic)
				return i;

		return -1;
	}

	private static boolean match(String name, String pattern)
	{
		char patternChar;
		char nameChar;
		int nameIndex;
		int patternIndex;
		if(name.equalsIgnoreCase(pattern))
			return true;
		patternIndex = 0;
		nameIndex = 0;
		patternChar = '\0';
		nameChar = '\0';
		do
		{
			// Both strings were exhausted on the previous step, so the whole name has been
			// consumed.
			if(patternChar == '\uFFFF' && nameChar == '\uFFFF')
				break;
			patternChar = patternIndex < pattern.length() ? pattern.charAt(patternIndex) : '\uFFFF';
			nameChar = nameIndex < name.length() ? name.charAt(nameIndex) : '\uFFFF';
			if(patternChar != nameChar && patternChar != '?')
			{
				if(patternChar == '*')
				{
					// the star takes none or more characters, whichever lets the rest match
					for(int k = nameIndex; k <= name.length(); k++)
						if(match(name.substring(k), pattern.substring(patternIndex + 1)))
							return true;
					return false;
				} else
				{
					return false;
				}
			} else
			{
				patternIndex++;
				nameIndex++;
			}
		} while(true);
		if(patternChar != nameChar)
			return false;
		return true;
	}

	/**
	 * Fails with an index exception on an empty archive; LDevice refuses empty archives.
	 */
	public FFontDescription getDefaultFont()
	{
		return fonts[0];
	}

	/**
	 * Walks the file's tags until tag 0. Each DefineFont2 tag becomes a description built from the
	 * stream, with a file reference holding the file, current position and tag length. Tag -1
	 * stops reading this file with a message, other tags are skipped by their length, and the
	 * stream is always closed.
	 */
	protected void load(File file, Vector found) throws IOException
	{
		FTokenInputStream in = new FTokenInputStream(file.toString());
		FToken token;
		try
		{
			while((token = in.head()).tag != 0) 
				if(token.tag == FGraphics.TAG_DEFINEFONT2)
					found.addElement(new FFontDescription(new FFileRef(file, in.getPosition(), (int)token.len), in));
				else
				if(token.tag == -1)
				{
					System.out.println("WC3D: Invalid font file: " + file);
					break;
				} else
				{
					in.skip(token.len);
				}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Compares names case-sensitively and returns every style variant of the name.
	 */
	public Vector getFonts(String fontName)
	{
		Vector matches = new Vector();
		for(int i = 0; i < fonts.length; i++)
			if(fonts[i].getFontName().equals(fontName))
				matches.addElement(fonts[i]);

		return matches;
	}

	public boolean isEmpty()
	{
		return fonts.length == 0;
	}

	public FFontDescription fonts[];
	public final File fontsDir;
	public final IcFMTable fontMap;
}
