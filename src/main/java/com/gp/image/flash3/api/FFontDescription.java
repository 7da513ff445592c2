/*
 * Holds one font definition read from a stream: an id, a flags word, a name, the glyph shapes, a
 * code table and an optional layout block with ascent, descent, leading, advances and bounds. A
 * font built with a file reference reads only its header at first. check() later reopens the file
 * at ref.fpos and parses the tables, and loadGlyph reads single glyphs on demand through the
 * kept-open raf, at glyphOffsets plus tableOffset. glyphs, bounds, codeTable and advanceTable are
 * parallel arrays indexed by glyph index, and deleteChar and insertCode keep them aligned. indexOf
 * turns a character code into a glyph index, falling back to the '?' glyph, and newFont and
 * writeTo call check before building an FFont.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.awt.FGraphics;
import com.gp.image.flash3.io.FBufferedInputStream;
import com.gp.image.flash3.io.FByteArrayOutputStream;
import com.gp.image.flash3.io.FFileInputStream;
import com.gp.image.flash3.io.FFileRef;
import com.gp.image.flash3.io.FInputStream;
import com.gp.image.flash3.io.FOutputStream;
import com.gp.image.font.UFontDescriptionInterface;
import com.gp.image.font.UFontInterface;
import com.gp.image.font.UOutputStreamInterface;

import java.io.IOException;

public final class FFontDescription implements UFontDescriptionInterface
{
	/**
	 * Bits of the 16-bit flags word; print shows flags >> 8 in binary as the reserved bits.
	 */
	public static final int HAS_LAYOUT		= 0x080;
	public static final int RESERVED1	 	= 0x100;
	public static final int SHIFT_JIS		= 0x040;
	public static final int RESERVED2	 	= 0x200;
	public static final int UNICODE			= 0x020;
	public static final int ANSI			= 0x010;
	public static final int WIDE_OFFSETS	= 0x008;
	public static final int WIDE_CODES	 	= 0x004;
	public static final int ITALIC			= 0x002;
	public static final int BOLD		 	= 0x001;
		
	private int id;
	private int flags;
	
	public int getId(){ return id; }
	public void setId(int id){ this.id = id; }
	public boolean isItalic(){ return (flags & ITALIC) != 0; }
	/**
	 * check() first loads the tables if they were deferred, and the FFont is finished with done()
	 * before it is written as a DEFINEFONT2 tag; uosi must be an FOutputStream or the cast throws
	 * ClassCastException.
	 */
	public final void writeTo(UOutputStreamInterface uosi) throws IOException
	{
		check();		
		FFont f = new FFont(this, true);
		f.done();
		
		f.writeTo(FGraphics.TAG_DEFINEFONT2, (FOutputStream) uosi);
	}
	public UFontInterface newFont() {
		check();
		return new FFont(this);
	}
	
	public int getAscent(){ return ascent; }
	public int getDescent(){ return descent; }
	
	/**
	 * Returns a new array one element shorter, e.g. {a,b,c,d} with index 1 gives {a,c,d}; null
	 * passes through so an absent array such as bounds without layout stays null.
	 */
	private int[] deleteIndex(int[] indices, int index)
	{
		if (indices == null) return null;
		int[] nindices = new int[indices.length - 1];
		// The head copy is skipped for index 0 and the tail copy when index was the last element.
		if (index > 0) System.arraycopy(indices, 0, nindices, 0, index);
		if ((nindices.length > index)) System.arraycopy(
				indices, index + 1, nindices, index, (nindices.length - index));
		return nindices;		
	}
	
	/**
	 * Same removal for glyph or bounds buffers; only the references are moved, so the inner byte
	 * arrays are shared with the old array.
	 */
	private byte[][] deleteIndex(byte[][] indices, int index)
	{
		if (indices == null) return null;
		byte[][] nindices = new byte[indices.length - 1][];
		if (index > 0) System.arraycopy(indices, 0, nindices, 0, index);
		if ((nindices.length > index)) System.arraycopy(
				indices, index + 1, nindices, index, (nindices.length - index));
		return nindices;		
	}
	
	/**
	 * Removes the inclusive range from..to, e.g. {1,2,3,4,5} with from=1, to=3 gives {1,5}.
	 */
	private int[] deleteIndex(int[] indices, int from, int to)
	{
		if (indices == null) return null;
		// Result length drops the inclusive count, e.g. 5 - (3 - 1 + 1) = 2.
		int[] nindices = new int[indices.length - (to - from + 1)];
		if (from > 0) System.arraycopy(indices, 0, nindices, 0, from);
		
		if ((nindices.length > from)) System.arraycopy(
				indices, to + 1, nindices, from, (nindices.length - from));
		return nindices;
	}
	
	
	public String getFontName() {return fontName;}
	public void setFontName(String n) {fontName = n;}

	
	/**
	 * Inclusive range removal for byte buffers, with the same null pass-through as the int
	 * version.
	 */
	private byte[][] deleteIndex(byte[][] indices, int from, int to)
	{
		if (indices == null) return null;
		byte[][] nindices = new byte[indices.length - (to - from + 1)][];
		if (from > 0) System.arraycopy(indices, 0, nindices, 0, from);
		
		if ((nindices.length > from)) System.arraycopy(
				indices, to + 1, nindices, from, (nindices.length - from));
		return nindices;		
	}
	
	/**
	 * Decides once whether codeTable is ascending and caches that in bIsCTSorted, then searches;
	 * an unknown code maps to the '?' glyph, and -1 comes back only if '?' is missing too.
	 */
	public int indexOf(int code)
	{
		if(bIsCTSorted == null)
		{
			boolean bis = true;
			// A table of zero or one entries counts as sorted.
			for(int i = 1; i < codeTable.length; i++)
				if(codeTable[i - 1] > codeTable[i])
					bis = false;
				
			bIsCTSorted = new Boolean(bis);
		}
		
		int ri = indexOf(code, bIsCTSorted.booleanValue());
		
		if(ri == -1)
			ri = indexOf('?', bIsCTSorted.booleanValue());
		
		return ri;
	}

	
	/**
	 * With sorted set, binary search narrows start and stop until they are adjacent and then tests
	 * both ends, e.g. {0x20,0x41,0x42,0x43} for 0x43: m=1 moves start to 1, m=2 moves start to 2,
	 * the loop ends, stop 3 matches.
	 */
	public int indexOf(int code, boolean sorted)
	{
		if(sorted)
		{
			int start = 0, stop = codeTable.length - 1;
			while(start < stop - 1)
			{
				int m = (start + stop) >> 1;
				int val = codeTable[m];
				if(val < code)
					start = m;
				else if (val > code)
					stop = m;
				else
					return m;
			}

			if (codeTable[start] == code)
				return start;
			
			if (codeTable[stop] == code)
				return stop;

			return -1;
		}			
		
		// Unsorted tables are scanned linearly and the first matching index wins.
		for(int i = 0; i < codeTable.length; i++)
		{
			if(code == codeTable[i])
				return i;
		}
		return -1;
	}
	
	/**
	 * Non-null ref means the font was read lazily and the tables come from the file on demand.
	 */
	private FFileRef ref;
	/**
	 * Stays open after a lazy check so loadGlyph can read glyph bytes at absolute file positions.
	 */
	private FFileInputStream raf;
	private Boolean bIsCTSorted;
	
	private String fontName;
	
	private byte[][] glyphs;
	private byte[][] bounds;
	private int[] codeTable;
	private int[] advanceTable;
	/**
	 * numGlyphs + 1 offsets, so glyph i spans offsets i to i+1; set to null after a full load with
	 * layout, which insertCode requires.
	 */
	private int[] glyphOffsets;
	/**
	 * Stream position of the start of the offset table, so glyphOffsets[i] + tableOffset is where
	 * glyph i begins.
	 */
	private int tableOffset;
	private int ascent;
	private int descent;
	private int leading;
	/**
	 * -1 marks the maximum as not yet computed.
	 */
	private int iMaxAdvance = -1;
	
	public byte[] getBound(int index){ return bounds[index];}
	public void setBound(int index, byte[] b) { bounds[index] = b;}
	/**
	 * The encoding label prefers ANSI, then UNICODE, and prints SHIFT_JIS when neither bit is set;
	 * getGlyph here may read glyphs from the file.
	 */
	public void print()
	{
		check();
		
		System.out.println(
			fontName + 
			((flags & BOLD) != 0 ? ",bold" : "") +
			((flags & ITALIC) != 0 ? ",italic" : "") +
			((flags & ANSI) != 0 ? ",ANSI" : 
				((flags & UNICODE) != 0 ? ",UNICODE" : ",SHIFT_JIS")) +
			((flags & WIDE_OFFSETS) != 0 ? ",WIDE OFFSETS" : ",BYTE OFFSETS") +
			((flags & WIDE_CODES) != 0 ? ",WIDE CODES" : ",BYTE CODES") +
			",RESERVED: " + Integer.toBinaryString((flags >> 8)) + "b");
			
		System.out.println("\tCount:" + glyphs.length);
		System.out.println("\tAscent:" + ascent);
		System.out.println("\tDescent:" + descent);
		System.out.println("\tLeading:" + leading);
		
		for(int i = 0; i < codeTable.length; i++)			
			System.out.println( i + "\t" +
				"Code: " + Integer.toHexString(codeTable[i]) +
				" len:" + getGlyph(i).length);
	
		System.out.println();		
	}
	
	/**
	 * Parses the count, the offset table (32-bit entries with WIDE_OFFSETS, else 16-bit), glyph
	 * data, the code table (16-bit with WIDE_CODES, else 8-bit) and the optional layout block.
	 */
	private void load(FInputStream dis, boolean doLoadGlyphs) throws IOException
	{
		//UI16 Glyphcount
		int numGlyphs = (int) dis.readUI16();
			
		glyphOffsets = new int[numGlyphs + 1];
		glyphs = new byte[numGlyphs][];
				
		for (int i = 0; i <= numGlyphs; i++) 
			
			glyphOffsets[i] = ((flags & WIDE_OFFSETS) != 0) 
				? (int) dis.readUI32() : dis.readUI16();					
		
		// Example: with the table at position 100 and three 16-bit offsets, the position here is
		// 108 and glyphOffsets[0] is 8, so tableOffset becomes 100 and glyph 0 is read at 8 + 100
		// = 108.
		tableOffset = dis.getPosition();
			
		// Each glyph's length is the difference of consecutive offsets; a lazy load skips all
		// glyph bytes in one step.
		if(doLoadGlyphs)
			for (int i = 0; i < numGlyphs; i++) 
				glyphs[i] = dis.read(glyphOffsets[i + 1] - glyphOffsets[i]);
		else
			dis.skip(glyphOffsets[numGlyphs] - glyphOffsets[0]);
		
		tableOffset -= glyphOffsets[0];
			
		codeTable = new int[numGlyphs];
		for(int i = 0; i < numGlyphs; i++){
			//CodeTable UI8 or UI16[count]
			codeTable[i] =  ((flags & WIDE_CODES) != 0) ? 
				(int) dis.readUI16() : (int) dis.readUI8();
		}
			
		if((flags & HAS_LAYOUT) != 0) 
		{
			/* ascent */ascent = (int) dis.readSI16();
			/* descent */descent = (int) dis.readSI16();
			/* Leading */leading = (int) dis.readSI16();

			advanceTable = new int[numGlyphs];
			for (int i = 0; i < numGlyphs; i++) 
				advanceTable[i] = (int) dis.readSI16();
			
			bounds = new byte[numGlyphs][];
			
			// Each bounds rectangle is read as a 5-bit field size and four signed fields of that
			// size and re-encoded into its own buffer; sync realigns input to a byte boundary. A
			// lazy load keeps bounds entries null and clears HAS_LAYOUT.
			if(doLoadGlyphs)
			{
				FByteArrayOutputStream bb = new FByteArrayOutputStream();
				for(int i = 0; i < numGlyphs; i++)
				{
					bb.reset();		
					
					int nbits = (int) dis.readUBits(5);
					bb.writeUBits(nbits, 5);
					bb.writeSBits(dis.readSBits(nbits), nbits);
					bb.writeSBits(dis.readSBits(nbits), nbits);
					bb.writeSBits(dis.readSBits(nbits), nbits);
					bb.writeSBits(dis.readSBits(nbits), nbits);
					dis.sync();				
					bb.flush();
					bounds[i] = bb.getContents();					
				}
				
				// Skips the kerning records: a 16-bit count times 6 bytes with wide codes or 4
				// bytes with byte codes.
				dis.skip(dis.readUI16() * ((flags & WIDE_CODES)  != 0 ? 6  : 4));
				glyphOffsets  = null;
				
			}
			else
				flags &= ~HAS_LAYOUT;
		}
			
	}
	
	/**
	 * Placeholder font with one code 0x20, one advance of 0 and ANSI flags; glyphs and bounds stay
	 * null.
	 */
	public FFontDescription()
	{
		advanceTable = new int [1] ;
		codeTable 		= new int[] {(int) 0x20};
		flags = ANSI;
	}

	public FFontDescription(FInputStream dis) throws IOException { this(null, dis); }
	/**
	 * Reads id, flags and name. Without a file reference all tables load at once; with one, the
	 * rest of the record is skipped using ff.flen minus the 5 header bytes and the name, leaving
	 * codeTable null for check().
	 */
	public FFontDescription(FFileRef ff, FInputStream dis) throws IOException
	{
		ref = ff;

		id 			= (int) dis.readUI16();
		flags 		= (int) dis.readUI16();
					
		int fontNameLen = (int) dis.readUI8();

		// The name is decoded with the charset chosen from the flags just read.
		fontName  	= new String(dis.read(fontNameLen), getEncoding());

		if(ref == null)
			load(dis, true);
		else
			dis.skip(ff.flen - 2 - 2 - 1 - fontNameLen);	
	}
	
	/**
	 * UNICODE is tested first, then SHIFT_JIS, then ANSI as "ASCII"; no bit set gives "Unicode".
	 */
	public String getEncoding()
	{
		return ((flags & UNICODE) != 0) ? "Unicode" :
			((flags & SHIFT_JIS) != 0) ? "SJIS" :
			(flags & ANSI) != 0 ? "ASCII" : "Unicode";
	}
	
	/**
	 * Only lazy fonts reload; nulling codeTable makes check(true) parse again with glyph bytes
	 * included.
	 */
	public void loadAllGlyphs()
	{		
		if(ref != null)
		{
			synchronized(this)
			{
				codeTable = null;
				check(true);
			}
		}		
	}
	
	public void check() { check(false);}
	public boolean isEmpty(){ return false;}
	/**
	 * Reopens the file at ref.fpos, skips the id, reads the flags again, skips the name, then loads;
	 * ref must be set whenever codeTable is null. raf stays open unless glyphs were loaded, since
	 * loadGlyph reads through it. IOException is rethrown unchecked.
	 */
	public void check(boolean doLoadGlyphs)
	{
		// Once codeTable is set this does nothing, so repeated calls are cheap.
		if(codeTable == null)
			try 
			{
				synchronized(ref)
				{
					// A previous stream is closed before the file is reopened.
					if(raf != null) raf.close();
					raf = new FFileInputStream(ref.fname);
					raf.seek(ref.fpos);
					FInputStream fi = new FInputStream(new FBufferedInputStream(raf));
					// Setting the position to ref.fpos makes getPosition report absolute file
					// offsets, which tableOffset and loadGlyph depend on.
					fi.setPosition(ref.fpos);
				
					// id
					fi.readUI16();
				
					// flags: a load without glyphs clears HAS_LAYOUT, so a full load reads it again
					flags = (int) fi.readUI16();
					// Skips the name using its 1-byte length.
					fi.skip(fi.readUI8());
				
					load(fi, doLoadGlyphs);
					if(doLoadGlyphs)
					{
						fi.close();
						fi = null;					
					}
				}

			} catch (IOException e) {
				// Close errors are ignored so the original IOException is the one reported.
				try { if(raf != null) raf.close(); } catch (IOException io) { }
				throw new RuntimeException(e.toString());
			}	
	}
	
	public int[] getCodeTable(){ return codeTable; }
	
	/**
	 * A missing glyph is fetched from the file once and cached in glyphs.
	 */
	public byte[] getGlyph(int index)
	{
		if(glyphs[index] == null)
			loadGlyph(index);
		return glyphs[index];
	}
	
	public void setGlyph(int index, byte[] buf) { glyphs[index] = buf;}
	
	/**
	 * A code with no glyph and no '?' uses index 0, and any exception from the advance lookup,
	 * such as a null table or an index out of range, gives 0.
	 */
	public int charWidth(char c)
	{
		int i = indexOf((int) c);
        i = (i == -1) ? 0 : i;
        try {
            return advanceTable[i];
        } catch (Exception e) {
            return 0;
        }
	}
	
	/**
	 * Removes the same index from all four parallel arrays so they stay aligned.
	 */
	public void deleteChar(int index)
	{
		glyphs 		= deleteIndex(glyphs, index);
		bounds 		= deleteIndex(bounds, index);
		codeTable 	= deleteIndex(codeTable, index);		
		advanceTable= deleteIndex(advanceTable, index);	
	}
	
	/**
	 * Removes the inclusive range from..to from all four arrays.
	 */
	public void deleteChar(int from, int to)
	{
		glyphs 		= deleteIndex(glyphs, from, to);
		bounds 		= deleteIndex(bounds, from, to);
		codeTable 	= deleteIndex(codeTable, from, to);		
		advanceTable= deleteIndex(advanceTable, from, to);	
	}
	
	public String toString()
	{		
		return fontName + ( isBold() ? "--bold" : "") 
			 + ( isItalic() ? "--italic" : "");
	}
	
	public int[] getAdvanceTable(){ return advanceTable; }
	
	/**
	 * Reads glyph bytes at glyphOffsets[index] + tableOffset through the raf left open by a lazy
	 * check; the lock on ref is shared with check.
	 */
	private void loadGlyph(int index)
	{
		try {
			synchronized(ref)
			{
				glyphs[index] = raf.read(glyphOffsets[index] + tableOffset, 
						glyphOffsets[index + 1] - glyphOffsets[index]);
			}				
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	public int size(){ return codeTable.length; }
	
	public int getCodeAt(int index){ return codeTable[index]; }
	
	public boolean isBold(){ return (flags & BOLD) != 0; }
	
	public int getLeading(){ return leading; }
	
	public int getAdvance(int i) { return advanceTable[i];}
	
	public void setAdvance(int index, int v) { advanceTable[index] = v; }
	
	/**
	 * Inserts after every code less than or equal to the new one, so a sorted table stays sorted,
	 * e.g. 0x42 into {0x20,0x41,0x43} lands at index 2; the new glyph and bounds slots are null
	 * and the advance is 0 until set.
	 */
	public int insertCode(int code)
	{
		if(ref != null || glyphOffsets != null)
			throw new RuntimeException("This method can be called only on preloaded fonts");
		
		int index = 0;
		while((index < codeTable.length) && (code >= codeTable[index]))
				index++;
		
		byte[][] ng = new byte[glyphs.length + 1][];
		byte[][] nb = new byte[bounds.length + 1][];
		int[] nct = new int[codeTable.length + 1];
		int[] nat = new int[codeTable.length + 1];
		
		System.arraycopy(glyphs, 0, ng, 0, index);
		System.arraycopy(glyphs, index, ng, index + 1, glyphs.length - index);
		
		System.arraycopy(bounds, 0, nb, 0, index);
		// Tail lengths use glyphs.length, so all four arrays must have the same length.
		System.arraycopy(bounds, index, nb, index + 1, glyphs.length - index);
		
		System.arraycopy(codeTable, 0, nct, 0, index);
		System.arraycopy(codeTable, index, nct, index + 1, glyphs.length - index);
		
		System.arraycopy(advanceTable, 0, nat, 0, index);
		System.arraycopy(advanceTable, index, nat, index + 1, glyphs.length - index);
		
		nct[index] = code;
		
		codeTable 	= nct;
		advanceTable= nat;
		glyphs 		= ng;
		bounds 		= nb;
		
		return index;
	}
	
	public int getFlags() { return flags;}
	
	/**
	 * Computed once from advanceTable and cached in iMaxAdvance.
	 */
	public int getMaxAdvance()
	{
		if(iMaxAdvance == -1)
		{
			for(int i = 0; i < advanceTable.length; i++)
				iMaxAdvance = Math.max(iMaxAdvance, advanceTable[i]);
		}				
		
		return iMaxAdvance;
	}
}
