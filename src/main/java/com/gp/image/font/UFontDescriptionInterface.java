package com.gp.image.font;

/**
 * High level shared interface for font descriptions.
 **/
public interface UFontDescriptionInterface extends UFontInterface {

	/**
	 * UFontManager caches each font it gets from here under the requested name.
	 */
	public UFontInterface newFont();

	public void check();

}
