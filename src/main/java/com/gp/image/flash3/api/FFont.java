package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FOutputStream;
import com.gp.image.font.UFontInterface;
import com.gp.image.font.UOutputStreamInterface;

import java.io.IOException;

public class FFont extends FObject implements UFontInterface
{

	public int getId()
	{
		return font.getId();
	}

	public boolean isItalic()
	{
		return font.isItalic();
	}

	/**
	 * done() builds the body in os before it is written out under tag 48.
	 */
	public void writeTo(UOutputStreamInterface uOutputStream) throws IOException
	{
		done();
		writeTo(48, (FOutputStream)uOutputStream);
	}

	public int getAscent()
	{
		return font.getAscent();
	}

	public int getDescent()
	{
		return font.getDescent();
	}

	public FFont(FFontDescription fFontDescription)
	{
		this(fFontDescription, false);
	}

	/**
	 * When flag is true, all glyphs are loaded and the description's tables are used. Otherwise
	 * the tables start empty, sized like the description's, and indexOf fills them as characters
	 * are used.
	 */
	public FFont(FFontDescription fFontDescription, boolean flag)
	{
		font = fFontDescription;
		if(flag)
		{
			font.loadAllGlyphs();
			codeTable = font.getCodeTable();
			nGlyph = codeTable.length;
			advanceTable = font.getAdvanceTable();
		} else
		{
			codeTable = new int[font.getCodeTable().length];
			nGlyph = 0;
			advanceTable = new int[font.getAdvanceTable().length];
		}
	}

	public String getFontName()
	{
		return font.getFontName();
	}

	/**
	 * Returns the slot for character code j and adds it on first use. Unknown codes and a full
	 * table return 0, the first slot.
	 */
	public int indexOf(int j)
	{
		for(int i = 0; i < nGlyph; i++)
			if(codeTable[i] == j)
				return i;

		if(nGlyph < codeTable.length)
		{
			int k = font.indexOf(j);
			if(k >= 0)
			{
				codeTable[nGlyph] = j;
				advanceTable[nGlyph] = font.getAdvance(k);
				return nGlyph++;
			}
		}
		return 0;
	}

	/**
	 * A code no longer found in the font is written with the glyph for space (32).
	 */
	public void done() throws IOException
	{
		os.writeUI16(font.getId());
		os.writeUI16(font.getFlags());
		byte nameBytes[] = font.getFontName().getBytes(font.getEncoding());
		os.writeUI8(nameBytes.length);
		os.write(nameBytes);
		os.writeUI16(nGlyph);
		byte glyphs[][] = new byte[nGlyph][];
		byte bounds[][] = (font.getFlags() & 0x80) == 0 ? null : new byte[nGlyph][];
		for(int i = 0; i < nGlyph; i++)
		{
			int j = codeTable[i];
			int k = font.indexOf(j);
			if(k == -1)
				k = font.indexOf(32);
			glyphs[i] = font.getGlyph(k);
			if(bounds != null)
				bounds[i] = font.getBound(k);
		}

		// Flag bit 8 widens offsets to 32 bits and codes to 16. The nGlyph + 1 offsets are
		// measured from the start of the offset table, so the first equals the table size: with 3
		// glyphs and 16-bit offsets it is 8.
		boolean flag = (font.getFlags() & 8) != 0;
		int l = (flag ? 4 : 2) * (nGlyph + 1);
		for(int i = 0; i < nGlyph; i++)
		{
			os.writeUI32OR16(l, flag);
			l += glyphs[i].length;
		}

		os.writeUI32OR16(l, flag);
		int i1;
		for(i1 = 0; i1 < nGlyph; i1++)
			os.write(glyphs[i1]);

		for(i1 = 0; i1 < nGlyph; i1++)
			os.writeUI16OR8(codeTable[i1], flag);

		// Ascent, descent, leading, advances and bounds are written only when flag 0x80 is set,
		// matching how bounds was allocated.
		if((font.getFlags() & 0x80) != 0)
		{
			os.writeSI16((short)font.getAscent());
			os.writeSI16((short)font.getDescent());
			os.writeSI16((short)font.getLeading());
			for(i1 = 0; i1 < nGlyph; i1++)
				os.writeSI16((short)advanceTable[i1]);

			for(i1 = 0; i1 < nGlyph; i1++)
				os.write(bounds[i1]);

			os.writeUI16(0);
		}
	}


	public int getLeading()
	{
		return font.getLeading();
	}

	public boolean isBold()
	{
		return font.isBold();
	}

	/**
	 * i is a slot returned by indexOf, not a character code.
	 */
	public int getAdvance(int i)
	{
		return advanceTable[i];
	}

	public FFontDescription getFontDescription()
	{
		return font;
	}

	/**
	 * Stays empty until indexOf adds a glyph, unless the font was built with all glyphs.
	 */
	public boolean isEmpty()
	{
		if(nGlyph != 0)
			return false;
		else
			return true;
	}

	public int charWidth(char c)
	{
		return font.charWidth(c);
	}

	public int getFlags()
	{
		return font.getFlags();
	}

	public int getMaxAdvance()
	{
		return font.getMaxAdvance();
	}

	private final FFontDescription font;
	private int codeTable[];
	private int advanceTable[];
	private int nGlyph;
}
