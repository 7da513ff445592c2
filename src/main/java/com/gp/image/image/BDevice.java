/*
 * Holds the single font device built from a font archive. init wraps each archive font in a
 * BFontDescription, and getDefaultInstance returns null until init has run. Font lookups go
 * through a UFontManager bound to this device, and one lazily created vectorizer and one
 * rasterizer are shared by every font.
 */
package com.gp.image.image;

import com.gp.image.flash3.api.FArchive;
import com.gp.image.font.UDevice;
import com.gp.image.font.UFontDescriptionInterface;
import com.gp.image.font.UFontManager;
import com.gp.image.image.util.BFontRasterizer;
import com.gp.image.image.util.BFontVectorizer;

import java.awt.Font;
import java.util.Vector;

public class BDevice extends UDevice {
	
	/**
	 * BFontDescription.saveGlyphs checks this flag, and while it is false no cached glyph is
	 * written to disk.
	 */
	public static boolean bSaveRasterizedGlyphs = false;
	
	private static BDevice anInst;
	private BFontDescription[] fonts;
	private UFontManager fontManager;
	private BFontRasterizer defaultFontRasterizer;
	private BFontVectorizer defaultFontVectorizer;
	
	/**
	 * Synchronized, so concurrent first calls still create just one shared vectorizer.
	 */
	public synchronized BFontVectorizer getFontVectorizer() {
		if (defaultFontVectorizer == null) {
			defaultFontVectorizer = new BFontVectorizer();
		}
		return defaultFontVectorizer;
	}

	private BDevice(FArchive archive) {
		super(archive);
		fonts = new BFontDescription[archive.size()];
		for (int i = 0; i < archive.size(); i++) {
			fonts[i] = new BFontDescription(archive.fonts[i]);
		}
		fontManager = new UFontManager(this);
	}

	public synchronized BFontRasterizer getFontRasterizer() {
		if (defaultFontRasterizer == null) {
			defaultFontRasterizer = new BFontRasterizer();
		}
		return defaultFontRasterizer;
	}
	
	public final BFontDescription getFont(Font font) {
		return (BFontDescription)fontManager.getFontInstance(font);
	}
	
	public BFontDescription getFont(String name, boolean bold, boolean italic) {
		return (BFontDescription)fontManager.getFontInstance(name, bold, italic);
	}
	
	public UFontDescriptionInterface getDefaultFont() {
		// The first archive font is the default, so an empty archive makes this throw.
		return fonts[0];
	}
	
	public Vector getFonts(String familyName) {
		Vector v = new Vector();
		for (int i = 0; i < fonts.length; i++) {
			// Matches the exact font name, collecting every style variant stored under it in
			// archive order.
			if (fonts[i].getFontName().equals(familyName)) {
				v.addElement(fonts[i]);
			}
		}
		return v;
	}

	public static final void init(FArchive archive) {
		anInst = new BDevice(archive);
	}
	
	public final static BDevice getDefaultInstance() {
		return anInst;
	}
}
