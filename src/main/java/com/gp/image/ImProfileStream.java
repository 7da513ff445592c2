/*
 * Output stream that discards bytes and only counts them, used to measure one encoding of an
 * image. Its constructor runs the whole encode into itself and records the elapsed milliseconds.
 */
package com.gp.image;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

class ImProfileStream extends OutputStream{
	public long time;
	public long size;
	private String type;
	public ImProfileStream(final Image img, String type){
		ImImageWriter exp = new ImImageWriter();
		exp.setImageFormat(type);
		this.type = type;
		time = (new Date()).getTime();
		try{
			exp.saveToStream(img,this);
			time = (new Date()).getTime() - time;
		} catch (RuntimeException jle) {
			time = 0L;
			size = 0L;
		}
	}
	/**
	 * Draws three rows from baseline ptr and adds a blank row: with ptr 12 and a 12-pixel font
	 * height it returns 60.
	 */
	public int paint(Graphics g, int ptr){
		g.drawString(type,0,ptr);
		ptr+=g.getFontMetrics().getHeight();
		g.drawString("Size:",8,ptr);
		g.drawString(Long.toString(size)+" bytes",48,ptr);
		ptr+=g.getFontMetrics().getHeight();
		g.drawString("Time:",8,ptr);
		g.drawString(Long.toString(time)+" msecs",48,ptr);
		ptr+=g.getFontMetrics().getHeight();
		ptr+=g.getFontMetrics().getHeight();
		return ptr;

	}
	public void write(int b) throws IOException{
		size++;
	}
}
