package com.gp.image.server;

import com.gp.image.server.cache.IcImage;

/**
 * The per-description lock of IcImageCache.getImage; image is null until the first caller has
 * built it.
 */
class IcImageRef {
	IcImage image;

	IcImageRef() {}
}
