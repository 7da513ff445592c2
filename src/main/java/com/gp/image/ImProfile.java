/*
 * Applet that encodes one image as PNG, JPG and GIF and paints each format's output size and
 * encoding time, one block below another. profile must be called before painting, since paint uses
 * the three results it creates.
 */
package com.gp.image;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class ImProfile extends Applet
{
	private ImProfileStream JPG;
	private ImProfileStream PNG;
	private ImProfileStream GIF;
	public void paint(Graphics g) {
		int ptr = g.getFontMetrics().getHeight();

		ptr = PNG.paint(g,ptr);
		ptr = JPG.paint(g,ptr);
		GIF.paint(g,ptr);

	}
	public void profile(final Image img){
		JPG = new ImProfileStream(img,"JPG");
		PNG = new ImProfileStream(img,"PNG");
		GIF = new ImProfileStream(img,"GIF");
		this.repaint(0);
	}
	public void init() {
		this.setBackground(Color.white);
	}

}
