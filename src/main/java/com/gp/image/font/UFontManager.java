/*
 * Resolves font requests by name and style into font instances, caching them in a case-insensitive
 * table that maps a name to a list of fonts. getFontInstance tries the exact style, then each
 * style variant, then the device's aliases, and finally the device default. On a miss it creates a
 * font from a device description. writeTo later emits every distinct cached font that has recorded
 * glyphs.
 */
package com.gp.image.font;

import java.awt.Font;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A graphic object that holds a cache of fonts. Creates fonts.
 **/
public class UFontManager {

	protected final UDevice device;

	private UFontInterface defaultFont;

	/**
	 * Keys are lower-cased names; one font may appear under several keys once alias resolution
	 * registers it under the requested name.
	 */
	protected Hashtable cache = new Hashtable();

	private void _put(String name, Vector v) { cache.put(name.toLowerCase(), v); }

	private Vector _get(String name) { return (Vector)cache.get(name.toLowerCase()); }

	private UFontInterface _add(String fontName, UFontInterface font) {
		if (!_has(fontName)) {
			_put(fontName, new Vector());
		}
		_get(fontName).addElement(font);
		return font;
	}

	private boolean _has(String fontName) { return cache.containsKey(fontName.toLowerCase()); }

	/**
	 * Collects cached fonts without duplicates, so a font stored under several names is written
	 * only once.
	 */
	private Enumeration elements() {
		Vector v = new Vector();
		for (Enumeration e = cache.elements(); e.hasMoreElements(); ) {
			Enumeration f = ((Vector)e.nextElement()).elements();
			while (f.hasMoreElements()) {
				Object o = f.nextElement();
				if (!v.contains(o)) v.addElement(o);
			}
		}
		return v.elements();
	}

	public final void writeTo(UOutputStreamInterface o) throws IOException {
		for (Enumeration e = elements(); e.hasMoreElements(); ) {
			UFontInterface font = (UFontInterface)e.nextElement();
			if (!font.isEmpty()) {
				font.writeTo(o);
			}
		}
	}

	public UFontManager(UDevice d) {
		device = d;
	}

	/**
	 * Creates a font from the first device description whose bold and italic flags match and
	 * caches it under the requested name; returns null when none matches.
	 */
	private UFontInterface newFont(String name, boolean bold, boolean italic) {
		for (Enumeration e = device.getFonts(name).elements(); e.hasMoreElements(); ) {
			UFontDescriptionInterface dsc = (UFontDescriptionInterface)e.nextElement();
			if (dsc.isBold() == bold &&
			    dsc.isItalic() == italic) {
				return _add(name, dsc.newFont());
			}
		}
		return null;
	}

	private UFontInterface getDefaultFont() {
		if (defaultFont==null)
			defaultFont = device.getDefaultFont().newFont();
		return defaultFont;
	}  

	private UFontInterface getFontAlias(String name, boolean bold, boolean italic, Vector dependencies) {
		UFontInterface ret;
		Vector v = new Vector();
		for (Enumeration e = device.getFontAliases(name).elements(); e.hasMoreElements();) {
			String alias = e.nextElement().toString();
			// The dependencies list is shared across the recursion, so an alias already visited is
			// skipped and cyclic alias chains end.
			if (!dependencies.contains(alias)) {
				v.addElement(alias);
				dependencies.addElement(alias);
			}
		}
		for (int i = 0; i < v.size(); i++) {
			if ((ret = getFont(v.elementAt(i).toString(), bold, italic, true)) != null) return ret;
		}
		for (int i = 0; i < v.size(); i++) {
			if ((ret = getFont(v.elementAt(i).toString(), !bold, italic, false)) != null) return ret;
		}
		for (int i = 0; i < v.size(); i++) {
			if ((ret = getFont(v.elementAt(i).toString(), bold, !italic, false)) != null) return ret;
		}
		for (int i = 0; i < v.size(); i++) {
			if ((ret = getFont(v.elementAt(i).toString(), !bold, !italic, false)) != null) return ret;
		}
		// The aliases' own aliases are searched only after every direct alias fails in all four
		// style combinations.
		for (int i = 0; i < v.size(); i++) {
			if ((ret = getFontAlias(v.elementAt(i).toString(), bold, italic, dependencies)) != null) return ret;
		}
		return null;
	}

	private UFontInterface getFontAlias(String name, boolean bold, boolean italic) {
		UFontInterface ret = getFontAlias(name, bold, italic, new Vector());
		if (ret == null) ret = getDefaultFont();
		// Registers the result, even the default font, under the requested name so later
		// exact-name lookups find it in the cache.
		_add(name, ret);
		return ret;
	}

	private UFontInterface getFont(String name, boolean bold, boolean italic, boolean exactName) {
		if (_has(name)) {
			for (Enumeration e = _get(name).elements(); e.hasMoreElements(); ) {
				UFontInterface mf = (UFontInterface)e.nextElement();
				if (mf.isBold() == bold &&
				    mf.isItalic() == italic) {
					// With exactName false, an entry must carry the requested name itself, so
					// fonts cached here only as an alias result are ignored during style
					// fallbacks.
					if (exactName || name.equalsIgnoreCase(mf.getFontName())) {
						return mf;
					}
				}
			}
			return newFont(name, bold, italic);
		} else {
			return newFont(name, bold, italic);
		}
	}

	public UFontInterface getFontInstance(String name, boolean bold, boolean italic) {
		UFontInterface ret;
		if ((ret = getFont(name, bold, italic, true)) != null) {
			return ret;
		} else if ((ret = getFont(name, !bold, italic, false)) != null) {
			return ret;
		} else if ((ret = getFont(name, bold, !italic, false)) != null) {
			return ret;
		} else if ((ret = getFont(name, !bold, !italic, false)) != null) {
			return ret;
		} else {
			return getFontAlias(name, bold, italic);
		}
	}

	public UFontInterface getFontInstance(Font f) {
		return getFontInstance(f.getName(), f.isBold(), f.isItalic());
	}

}
