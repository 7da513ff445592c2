/*
 * Image factory that returns a new BImage of the requested size on every call.
 */
package com.gp.image.server;

import com.gp.image.image.BImage;

import java.awt.Image;

final class IcSoftwareImageImpl extends IcImageImpl{
	public Image createImage(int w, int h){
		return new BImage(w,h);
	}

	public IcSoftwareImageImpl(){}
}
