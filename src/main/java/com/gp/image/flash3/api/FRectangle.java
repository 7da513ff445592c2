/*
 * Stores a rectangle in twentieths of a pixel, ordering the corners: x=10, width=-4 gives
 * minX=120, maxX=200.
 */
package com.gp.image.flash3.api;

public class FRectangle {

	public int minX, minY, maxX, maxY;
	
	public FRectangle (int x, int y, int width, int height) {
		minX = Math.min (x, x + width) * 20;
		maxX = Math.max (x, x + width) * 20;
		minY = Math.min (y, y + height) * 20;
		maxY = Math.max (y, y + height) * 20;
	}
	
	public FRectangle (double x, double y, double width, double height) {
		// Scaling happens before truncation.
		minX = (int) (Math.min (x, x + width) * 20);
		maxX = (int) (Math.max (x, x + width) * 20);
		minY = (int) (Math.min (y, y + height) * 20);
		maxY = (int) (Math.max (y, y + height) * 20);
	}
}
