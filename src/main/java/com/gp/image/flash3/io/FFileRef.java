/*
 * Records a file plus a byte offset and a length inside it, all fixed at construction.
 */
package com.gp.image.flash3.io;

import java.io.File;

public class FFileRef {
	private FFileInputStream is;
	public final File fname;
	public final int fpos;
	public final int flen;
	public FFileRef(File fname, int fpos, int flen) {
	  	this.fname = fname;
		this.fpos = fpos;
		this.flen = flen;
	}
}
