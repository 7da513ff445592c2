package com.gp.image.flash3.api;

import com.gp.image.flash3.awt.FGraphics;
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
	 * done() builds the body in os before it is written out as a DefineFont2 tag.
	 */
	public void writeTo(UOutputStreamInterface uOutputStream) throws IOException
	{
		done();
		writeTo(FGraphics.TAG_DEFINEFONT2, (FOutputStream)uOutputStream);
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
	 * When loadAll is true, all glyphs are loaded and the description's tables are used. Otherwise
	 * the tables start empty, sized like the description's, and indexOf fills them as characters
	 * are used.
	 */
	public FFont(FFontDescription fFontDescription, boolean loadAll)
	{
		font = fFontDescription;
		if(loadAll)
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
	 * Returns the slot for a character code and adds it on first use. Unknown codes and a full
	 * table return 0, the first slot.
	 */
	public int indexOf(int code)
	{
		for(int i = 0; i < nGlyph; i++)
			if(codeTable[i] == code)
				return i;

		if(nGlyph < codeTable.length)
		{
			int index = font.indexOf(code);
			if(index >= 0)
			{
				codeTable[nGlyph] = code;
				advanceTable[nGlyph] = font.getAdvance(index);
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
		byte bounds[][] = (font.getFlags() & FFontDescription.HAS_LAYOUT) == 0 ? null : new byte[nGlyph][];
		for(int i = 0; i < nGlyph; i++)
		{
			int code = codeTable[i];
			int index = font.indexOf(code);
			if(index == -1)
				index = font.indexOf(32);
			glyphs[i] = font.getGlyph(index);
			if(bounds != null)
				bounds[i] = font.getBound(index);
		}

		// WIDE_OFFSETS widens offsets to 32 bits and codes to 16. The nGlyph + 1 offsets are
		// measured from the start of the offset table, so the first equals the table size: with 3
		// glyphs and 16-bit offsets it is 8.
		boolean wide = (font.getFlags() & FFontDescription.WIDE_OFFSETS) != 0;
		int offset = (wide ? 4 : 2) * (nGlyph + 1);
		for(int i = 0; i < nGlyph; i++)
		{
			os.writeUI32OR16(offset, wide);
			offset += glyphs[i].length;
		}

		os.writeUI32OR16(offset, wide);
		for(int i = 0; i < nGlyph; i++)
			os.write(glyphs[i]);

		for(int i = 0; i < nGlyph; i++)
			os.writeUI16OR8(codeTable[i], wide);

		// Ascent, descent, leading, advances and bounds are written only when HAS_LAYOUT is set,
		// matching how bounds was allocated.
		if((font.getFlags() & FFontDescription.HAS_LAYOUT) != 0)
		{
			os.writeSI16((short)font.getAscent());
			os.writeSI16((short)font.getDescent());
			os.writeSI16((short)font.getLeading());
			for(int i = 0; i < nGlyph; i++)
				os.writeSI16((short)advanceTable[i]);

			for(int i = 0; i < nGlyph; i++)
				os.write(bounds[i]);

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
