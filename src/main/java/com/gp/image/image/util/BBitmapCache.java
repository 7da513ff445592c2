package com.gp.image.image.util;

import com.gp.image.image.BFontDescription;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The bitmaps of one font at one size, by glyph index. It is kept in the font's per-size file
 * (BFontDescription.getFileName(size)) or in a section of the font's archive.
 */
public class BBitmapCache {

	public int fSize;
	private final BFontDescription font;
	private final BBitmap[] bitmaps;

	public BBitmapCache(BFontDescription font, int size) {
		this.font = font;
		fSize = size;
		bitmaps = new BBitmap[font.size()];
	}

	/**
	 * Null when the glyph has no bitmap yet.
	 */
	public BBitmap getAt(int glyphID) {
		return bitmaps[glyphID];
	}

	public void setAt(int glyphID, BBitmap b) {
		bitmaps[glyphID] = b;
	}

	/**
	 * Reads the per-size file; false when it is missing or cannot be read.
	 */
	public boolean load() {
		File file = font.getFileName(fSize);
		if (!file.exists()) return false;
		try {
			RandomAccessFile f = new RandomAccessFile(file, "r");
			try {
				load(f);
			} finally {
				f.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads a section written by save(RandomAccessFile) from the file's position.
	 */
	public void load(RandomAccessFile f) throws IOException {
		int n = f.readInt();
		for (int i = 0; i < n; i++)
			if (f.readBoolean()) bitmaps[i] = new BBitmap(f);
	}

	public void save() throws IOException {
		RandomAccessFile f = new RandomAccessFile(font.getFileName(fSize), "rw");
		try {
			f.setLength(0);
			save(f);
		} finally {
			f.close();
		}
	}

	/**
	 * Writes the glyph count, then per glyph whether it has a bitmap, and the bitmap.
	 */
	public void save(RandomAccessFile f) throws IOException {
		f.writeInt(bitmaps.length);
		for (int i = 0; i < bitmaps.length; i++) {
			f.writeBoolean(bitmaps[i] != null);
			if (bitmaps[i] != null) bitmaps[i].writeTo(f);
		}
	}
}
