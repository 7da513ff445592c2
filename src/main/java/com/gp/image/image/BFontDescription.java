/*
 * Rasterizes the glyphs of one archive font and caches them as bitmaps per pixel size, so that
 * text drawing can reuse them. getBitmap takes a size's BBitmapCache from getCache, which loads
 * the cache from its own file or else from the inner BArchive, a single file holding caches of
 * several sizes. newGlyph builds any missing glyph with the device's shared vectorizer and
 * rasterizer. The string-drawing methods scale advances and draw each glyph through display, and
 * saveGlyphs and saveArchive write the caches back to disk.
 */
package com.gp.image.image;

import com.gp.image.flash3.api.FFontDescription;
import com.gp.image.font.UFontDescription;
import com.gp.image.font.UFontInterface;
import com.gp.image.image.util.BBitmap;
import com.gp.image.image.util.BBitmapCache;
import com.gp.image.image.util.BFontRasterizer;
import com.gp.image.image.util.BFontVectorizer;
import com.gp.image.image.util.BRasterGlyph;
import com.gp.image.image.util.BVectorGlyph;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BFontDescription extends UFontDescription {

	/**
	 * Sizes 0 to 63 index the cache array, so getCache and hasCache need a size below this, while
	 * display renders larger sizes without caching.
	 */
	public static final int MAXCACHEDFONTSIZE = 64;

	private BArchive archive;
	BBitmapCache[] cache;
	
	//	Characters that are rasterized without fill-area mode.
	private static final char[] scanFill = {
		0x337f, 0x51c8, 0x524f, 0x52f7, 0x530b, 0x56a6, 0x57f5, 0x58ea,
		0x5b06, 0x5d79, 0x5e11, 0x6170, 0x6289, 0x6433, 0x6476, 0x65dd,
		0x686e, 0x699b, 0x6ac8, 0x6aec, 0x6eba, 0x6f06, 0x6f18, 0x6f7e,
		0x6fa9, 0x7002, 0x702a, 0x7380, 0x74fb, 0x7917, 0x7d61, 0x7e95, 
		0x80d4, 0x80fe, 0x81f5, 0x81f7, 0x8252, 0x82a9, 0x8420, 0x8460,
		0x8629, 0x87c3, 0x87d2, 0x8855, 0x892a, 0x8a77, 0x8dad, 0x8def, 
		0x8e40, 0x92f5, 0x9416, 0x97f8, 0x98b6, 0x98c2, 0x9907, 0x99fb,
		0x9a43, 0x9bc0, 0x9c5f, 0x9c75, 0x9d61, 0x9df0, 0x9ec1, 0xf937,
		0xf993, 0xf9ec,
	};

	public File getFileName() {
		return new File(BDevice.getDefaultInstance().getFontsDir(), _fileName() + ".rga");
	}
	
	public BBitmapCache getCache(int size) {
		if (cache == null) {
			cache = new BBitmapCache[MAXCACHEDFONTSIZE];
		}
		// Each size's cache is created once. If it fails its own load, it is filled from the
		// archive, which is opened lazily and reads its table when constructed.
		if (cache[size] == null) {
			cache[size] = new BBitmapCache(this, size);
			if (!cache[size].load()) {
				//	Lade das Archiv und dann ein zweites Mal aus cache
				if (archive == null) {
					archive = new BArchive();
				}
				archive.load(cache[size], size);
			}
		}
		return cache[size];
	}
	
	private void setCache(int size, BBitmapCache bb) {
		if (cache == null) {
			cache = new BBitmapCache[MAXCACHEDFONTSIZE];
		}
		cache[size] = bb;
	}
	
	public BRasterGlyph newGlyph(int glyphID) {
		// Code points listed in scanFill get fillMode false and all others get true; scale and
		// clipSize are both 2.
		return newGlyph(glyphID, bUseFillArea((char)dsc.getCodeAt(glyphID)), 2, 2);
	}
	
	/**
	 *	@param glyphID	The index of the Glyph to be rasterized
	 *	@param fillMode whether fill-area rasterization is used
	 *	@param scale	scale passed to the vectorizer and rasterizer
	 *	@param clipSize value passed to copyCompressed for the resulting glyph
	 */
	public BRasterGlyph newGlyph(int glyphID, boolean fillMode, int scale, int clipSize) {
		char c = (char)dsc.getCodeAt(glyphID);
		BFontVectorizer vectorizer = BDevice.getDefaultInstance().getFontVectorizer();
		BFontRasterizer rasterizer = BDevice.getDefaultInstance().getFontRasterizer();
		// The vectorizer and rasterizer are device-wide singletons, so both are locked, vectorizer
		// then rasterizer. rasterizer.scale is set under its lock just before getGlyph reads it.
		synchronized (vectorizer) {
			BVectorGlyph glyph = vectorizer.getGlyph(c, dsc.getGlyph(glyphID), scale, false);
			synchronized (rasterizer) {
				rasterizer.scale = scale;
				return rasterizer.getGlyph(glyph, c, 1024, getAscent() + getDescent(), 0, getAscent(), fillMode).copyCompressed(clipSize);
			}
		}
	}
	
	public UFontInterface newFont() {
		check();
		return this; 
	}
	
	public BFontDescription(FFontDescription dsc) {
		super(dsc);
	}

	public void saveArchive() throws IOException {
		if (archive == null) {
			archive = new BArchive();
		}
		archive.save();
	}
	
	private boolean bUseFillArea(char code) {
		for (int i = 0; i < scanFill.length; i++) {
			if (scanFill[i] == code) {
				return false;
			}
		}
		return true;
	}
	
	// Cached Functions
	
	public boolean hasCache(int fSize) {
		if (cache != null && cache[fSize] != null)
			return true;
		return false;
	}

	public BBitmap getBitmap(int glyphID, int fSize) {
		BBitmapCache aCache = getCache(fSize);
		// A glyph is rasterized on first request and stored at fSize by fSize.
		if (aCache.getAt(glyphID) == null) {
			BRasterGlyph g = newGlyph(glyphID);
			aCache.setAt(glyphID, new BBitmap(g, fSize, fSize));
		}
		return aCache.getAt(glyphID);
	}
	
	// saves the cached glyphs of all sizes if saving rasterized glyphs is enabled
	public void saveGlyphs() {
		if (cache == null || BDevice.bSaveRasterizedGlyphs == false) return;
		for (int i = 0; i < cache.length; i++) {
			saveGlyphs(i);
		}
	}

	public void saveGlyphs(int fsize) {
		// The cache array must already exist; an IOException while saving is dropped, leaving that
		// size unsaved.
		if (cache[fsize] == null) return;
		try {
			cache[fsize].save();
		} catch (IOException e) {
		}
	}
	
	private String _fileName() {
		StringBuffer aBuf = new StringBuffer();
		if (isBold()) aBuf.append("B");
		if (isItalic()) aBuf.append("I");
		aBuf.append(getFontName());
		// Bold adds the prefix B, italic adds I, and spaces become G, so bold italic "Sans Serif"
		// gives BISansGSerif, the base of both the .rga and the size-numbered .rgf names.
		return aBuf.toString().replace(' ', 'G');
	}
	
	// default Display
	private void display(int glyphID, int fSize, BGraphics g, int x, int y, int step) {
		// The string methods pass a size already increased by one, so a requested size of 63
		// arrives as 64 and skips the cache.
		if (fSize >= MAXCACHEDFONTSIZE) {
			newGlyph(glyphID).drawOnAt(g, x, y, fSize, fSize, step);
			return;
		}
		BBitmap b = getBitmap(glyphID, fSize);
		b.drawOnAt(g.getImage(), x, y, step);
	}
	
	/**
		Draws a String of left to the right.
	*/
	public void drawStringH(BGraphics g, String s, int x, int y, int fSize) {
		int pID;
		fSize += 1;
		// Metrics are scaled by fSize/960. With fSize 11 raised to 12 and an ascent of 800, y
		// moves up by 12*800/960 - 1 = 9, and an advance of 480 moves x by 6.
		y -= (fSize * getAscent() / 960 - 1);
		for (int i = 0; i < s.length(); i++) {
			if ((pID = indexOf(s.charAt(i))) != -1) {
				display(pID, fSize, g, x, y, 0);
				x += getAdvance(pID) * fSize / 960;
			}
		}
	}
	
	/**
		draws a String from the top to the bottom
	*/
	public void drawStringV(BGraphics g, String s, int x, int y, int fSize) {
		int pID;
		fSize += 1;
		y -= fSize;
		// Walks from the last character to the first, starting one size above y and adding each
		// advance before drawing with step 6.
		for (int i = s.length() - 1; i >= 0; i--) {
			if ((pID = indexOf(s.charAt(i))) != -1) {
				y += getAdvance(pID) * fSize / 960;
				display(pID, fSize, g, x, y, 6);
			}
		}
	}
	
	public File getFileName(int fSize) {
		return new File(BDevice.getDefaultInstance().getFontsDir(), _fileName() + fSize + ".rgf");
	}
	
	// Inner Class
	
	final class BArchive {
		
		/**
		 * Archive layout is this 3-byte signature, a one-byte entry count, then a size byte and an
		 * 8-byte offset per entry, followed by the cache data the offsets point to.
		 */
		private final byte signature[] = new byte[] {82, 70, 70};	// RFF
		
		private int[] fontSizes;
		private long[] offsets;
		private File file;
		private long stamp;
	
		BArchive() {
			file = getFileName();
			load();
		}
		
		synchronized void load() {
			stamp = 0;					// indicates no archive
			if (!file.exists()) return;
			RandomAccessFile f = null;
			try {
				stamp = file.lastModified();
				f = new RandomAccessFile(file, "r");
				
				// read signature
				byte[] sigb = new byte[signature.length];
				f.read(sigb);
				for (int i = 0; i < sigb.length; i++) {
					if (signature[i] != sigb[i]) {
						f.close();
						return;
					}
				}
				fontSizes = new int[f.read()];
				offsets = new long[fontSizes.length];
				for (int i = 0; i < fontSizes.length; i++) {
					fontSizes[i] = f.read();
					offsets[i] = f.readLong();
				}
				f.close();
			} catch (IOException e) {
				fontSizes = null;
				offsets = null;
				try { if (f != null) f.close(); } catch (IOException io) { }
			}
		}
		
		synchronized boolean load(BBitmapCache bbb, int fsize) {
			long offset = 0;

			if (!file.exists()) return false;
			// Rereads the table if the file changed since the last read or write, so an archive
			// rewritten meanwhile is picked up.
			if (stamp != file.lastModified()) {
				load();
			}
			if (fontSizes != null) {
				for (int i = 0; i < fontSizes.length; i++) {
					if (fontSizes[i] == fsize) { 
						offset = offsets[i];
						break;
					}
				}
			}
			// An offset of 0 means the size was not found; real offsets are never 0 because the
			// header comes before all data.
			if (offset != 0) {
				RandomAccessFile f = null;
				try {
					f = new RandomAccessFile(file, "r");
					f.seek(offset);
					bbb.load(f);
					f.close();
					return true;
				} catch (IOException fnf) {
					try { if (f != null) f.close(); } catch (IOException io) { }
				}
			}
			return false;
		}
		
		synchronized void save() throws IOException {
			if (cache == null) return;
			offsets = new long[cache.length];
			fontSizes = new int[cache.length];
			file.delete();
			RandomAccessFile f = new RandomAccessFile(file, "rw");
	
			// write signature
			f.write(signature);

			// write Table
			f.write(0);		//	placeholder for the number of entries
			// The first pass reserves table space with placeholder entries, and the second writes
			// each cache and records where it starts. The table is then rewritten in place with
			// the real offsets and the count n.
			int n = 0;
			for (int i = 0; i < cache.length; i++) {
				if (cache[i] != null) {
					f.write(i);
					f.writeLong(0);	// Reserve for offsets;
					n++;
				}
			}
			
			for (int i = 0; i < cache.length; i++) {
				if (cache[i] != null) {
					fontSizes[i] = cache[i].fSize;
					offsets[i] = f.getFilePointer();
					cache[i].save(f);
				}
			}
	
			// write offsets
			long p = f.getFilePointer();
			f.seek(signature.length);
			f.write(n);
			for (int i = 0; i < cache.length; i++) {
				if (cache[i] != null) {
					f.write(i);
					f.writeLong(offsets[i]);
				}
			}
			f.seek(p);
			f.close();
			stamp = file.lastModified();
		}
	}
}
