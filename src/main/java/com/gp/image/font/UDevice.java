/*
 * Wraps an FArchive to expose its font names, fonts directory and alias lists, while subclasses
 * supply the default font and the descriptions for a name.
 */
package com.gp.image.font;

import com.gp.image.flash3.api.FArchive;

import java.io.File;
import java.util.Vector;

/**
 * A virtual device that can hold and manage fonts.
 **/
public abstract class UDevice {

	protected final FArchive archive;
	/**
	 * Shared empty result of getFontAliases, so callers can iterate without a null check; callers
	 * must not add to it.
	 */
	protected final Vector EMPTY = new Vector();


	public UDevice(FArchive archive) {
		this.archive = archive;
	}

	public final Vector getFontNames() {
		return archive.getFontNames();
	}

	public String toString() {
		return archive.toString();
	}

	public final File getFontsDir() {
		return archive.fontsDir;
	}

	public abstract UFontDescriptionInterface getDefaultFont();

	public final Vector getFontAliases(String name) {
		Vector ret = archive.getAliases(name);
		if (ret == null) return EMPTY;
		return ret; 
	}

	public abstract Vector getFonts(String name);

}
