/*
 * Keeps a raster image as one int array in memory and draws lines, rectangles, polygons,
 * triangles, ellipses, arcs and quadratic curves into it in software. Every shape is reduced to
 * linear addresses (x + y*width), and most of them end in setpix, which writes the current colour
 * pixColor only inside the clip band of rows set by setClip. Colours pass through getPixelValue.
 * With no BColorMap, mem holds packed RGB; after useIndexColorModel, mem holds indices into the
 * map, and getColorModel builds the matching AWT model. getSource exposes mem to AWT as an
 * ImageProducer, and drawImageSource copies pixels from another producer into mem, with optional
 * flipping, transposing and alpha blending. Call setPixelColor before drawing, because shapes read
 * pixColor at the moment each pixel is set.
 */
package com.gp.image.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

/**
 * The Image methods answer at once from the fields and never notify an ImageObserver, since the
 * pixels are always present in mem.
 */
public class BImage extends java.awt.Image
{
	/**
	 * Bit flags for drawImageSource: NEGX mirrors left to right, NEGY mirrors top to bottom, ROT
	 * swaps source rows and columns, and ROTATE is ROT|NEGY.
	 */
	public static final int NORMAL = 0;
	public static final int NEGX = 1;
	public static final int NEGY = 2;
	public static final int ROT = 4;
	public static final int ROTATE = 6;

	/**
	 * Clip limits as addresses into mem (row*width), half-open as [clipTop, clipBot), so they
	 * bound whole rows only.
	 */
	private int clipTop, clipBot;
	
	public Object getProperty(String name, ImageObserver observer)
	{
		return null;
	}
	
	/**
	 * Turns the address band back into rows. With width 100 and setClip(0,10,?,5), clipTop is 1000
	 * and clipBot is 1500, giving Rectangle(0,10,100,5); x is always 0 and the width is always
	 * full.
	 */
	public Rectangle getClipBounds()
	{
		return new Rectangle(0, clipTop/width, width, (clipBot-clipTop)/width);
	}
	
	/**
	 * Bresenham line drawn on linear addresses, with yi stepping one row (±width) and xi one
	 * column. Example (0,0)-(4,2): ddx=8, ddy=4, error starts at 0, and the pixels are
	 * (0,0),(1,1),(2,1),(3,2),(4,2).
	 */
	void drawLine(int x1, int y1, int x2, int y2) {
		// Endpoints are clamped to 0..width and 0..height inclusive before any address is formed;
		// setpix still applies the clip band.
		final int minx = 0, miny = 0, maxx = width, maxy = height;
		if (x1<minx) x1=minx; else if (x1>maxx) x1=maxx;
		if (y1<miny) y1=miny; else if (y1>maxy) y1=maxy;
		if (x2<minx) x2=minx; else if (x2>maxx) x2=maxx;
		if (y2<miny) y2=miny; else if (y2>maxy) y2=maxy;

		int dy = y2 - y1;
		int dx = x2 - x1;
		int yi = width;
		if (dy < 0) {
			dy = -dy;
			yi = -width;
		}
		int xi = 1;
		if (dx < 0) {
			dx = -dx;
			xi = -1;
		}
		
		int ddy = dy << 1;
		int ddx = dx << 1;
		int address = y1 * width;
		int limit = y2 * width;

		// A vertical line walks addresses until it reaches limit (y2*width); the last pixel is set
		// after the loop because the loop stops on reaching it.
		if (ddx == 0) {
			while (address != limit) {
				setpix(address + x1);
				address += yi;
			}
			setpix(address + x1);
			return;
		}
		if (ddy == 0) {
			while (x1 != x2) {
				setpix(address + x1);
				x1 += xi;
			}
			setpix(address + x1);
			return;
		}

		setpix(address + x1);
		// The major axis advances every step. The minor axis moves when the doubled error turns
		// non-negative, and the error starts at half a step so the rounding is centred.
		if (ddx > ddy) {
			int error = ddy - (ddx >> 1);
			while (x1 != x2) {
				if (error >= 0) {
					address += yi;
					error -= ddx;
				}
				x1 += xi;
				error += ddy;
				setpix(address + x1);
			}
		}
		else {
			int error = ddx - (ddy >> 1);
			while (address != limit) {
				if (error >= 0) {
					x1 += xi;
					error -= ddy;
				}
				address += yi;
				error += ddx;
				setpix(address + x1);
			}
		}

	}

	/**
	 * Decides whether a point on the outline in the upper-left quadrant (screen x<0, y<0, angles
	 * 90..180) lies inside the arc from a1 to a2. Along the outline in one quadrant, x and y
	 * change monotonically with angle, so comparing coordinates with the start point (sx,sy) or
	 * end point (ex,ey) is enough. When a2<a1, the arc wraps through 0 degrees.
	 */
	private boolean check2(int x, int y, int sx, int sy, int ex, int ey, int a1, int a2) {
		if (a2>=a1) {
			// start and end are in order.
			if (a2<90) return false;
			if (a1>180) return false;
			if (a1>90) if ((x>sx)||(y<sy)) return false;
			if (a2<180) if ((x<ex)||(y>ey)) return false;
			return true;
		}
		else {
			// start and end are out of order.
			if (a1<90) return true;
			if (a2>180) return true;
			if (a2>90) if ((x>=ex)&&(y<=ey)) return true;
			if (a1<180) if ((x<=sx)&&(y>=sy)) return true;
			return false;
		}
	}
	
	/**
	 * Angles are in degrees, counter-clockwise from the positive x axis, with y negated for screen
	 * rows. pg_ang2 is an extent and may be negative, in which case the start and end are swapped.
	 * Example: start 30 and extent -60 give ang1=-30 and ang2=30, which norm turns into 330 and
	 * 30, a wrapped arc.
	 */
	void drawArc(int pg_xc, int pg_yc, int pg_xr, int pg_yr, int pg_ang1, int pg_ang2) {
		int ang2 = 0;
		int ang1 = pg_ang1;
		ang2 = pg_ang1+pg_ang2;
		if (pg_ang2 < 0) {
			ang2 = pg_ang1;
			ang1 = pg_ang1+pg_ang2;
		}

		// A full turn would normalize to an empty arc.
		if (ang2 - ang1 >= 360) { drawEllipse(pg_xc, pg_yc, pg_xr, pg_yr); return; }
		// start and end points of the arc.
		pg_ang1 = norm(ang1);
		pg_ang2 = norm(ang2);
		// Start and end points relative to the centre, rounded to pixels, are what check1..check4
		// compare against.
		int x1 = (int)Math.round(pg_xr*Math.cos((pg_ang1*Math.PI)/180d));
		int y1 = -(int)Math.round(pg_yr*Math.sin((pg_ang1*Math.PI)/180d));
		int x2 = (int)Math.round(pg_xr*Math.cos((pg_ang2*Math.PI)/180d));
		int y2 = -(int)Math.round(pg_yr*Math.sin((pg_ang2*Math.PI)/180d));

		int ml_polaX = 0;
		int ml_polaY = pg_yr;
		int pm_Rx2 = pg_xr*pg_xr;
		int pm_Ry2 = pg_yr*pg_yr;
		// Midpoint ellipse decision value for the first step, Ry² - Rx²·Ry + Rx²/4, kept in
		// integers.
		int ml_counter = pm_Ry2 + pm_Rx2/4 - pg_yr*pm_Rx2;
		int pm_address = pg_xc + pg_yc * width;
		int pm_yBias = ml_polaY * width;

		// Region 1 ends where the slope of the ellipse is -1, at x = Rx²/sqrt(Rx²+Ry²); for
		// Rx=Ry=10 that is 7.
		int pm_ixLimit = (int)(pm_Rx2/Math.sqrt(pm_Rx2+pm_Ry2));

		int ml_aux = 0;
		int pm_2Rx2DotY = pm_Rx2 * ml_polaY;
		// The top and bottom poles (x=0) are set only when 90 or 270 degrees lies in the arc. In
		// the wrapped case this means lying after the start or before the end.
		if (pg_ang1<=pg_ang2) {
			if ((pg_ang1<=90)&&(pg_ang2>=90)) setpix(pm_address - pm_yBias);
			if ((pg_ang1<=270)&&(pg_ang2>=270)) setpix(pm_address + pm_yBias);
		}
		else {
			if ((pg_ang1<=90)||(pg_ang2>=90)) setpix(pm_address - pm_yBias);
			if ((pg_ang1<=270)||(pg_ang2>=270)) setpix(pm_address + pm_yBias);
		}
		// In region 1, x advances one step per pass and y drops while the decision value is
		// positive. Each point is mirrored into four quadrants, and each mirror is kept only if
		// its quadrant check accepts it.
		while (ml_polaX < pm_ixLimit) {
			while (ml_counter > 0) {
				ml_counter += pm_Rx2 - (pm_2Rx2DotY << 1);
				ml_polaY--;
				pm_2Rx2DotY -= pm_Rx2;
				pm_yBias -= width;
			}
			ml_polaX++;
			ml_aux += pm_Ry2;
			ml_counter += ml_aux+ml_aux+pm_Ry2;
			if (check1(ml_polaX,-ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address + ml_polaX - pm_yBias);
			if (check2(-ml_polaX,-ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address - ml_polaX - pm_yBias);
			if (check3(-ml_polaX,ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address - ml_polaX + pm_yBias); 
			if (check4(ml_polaX,ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address + ml_polaX + pm_yBias);
		}
		// In region 2, y falls one row per pass down to 0, and x catches up while the decision
		// value is negative.
		while (ml_polaY >= 0) {
			while (ml_counter < 0) {
				ml_counter += ml_aux+ml_aux+pm_Ry2;
				ml_polaX++;
				ml_aux += pm_Ry2; }
			ml_polaY--;
			pm_2Rx2DotY -= pm_Rx2;
			pm_yBias -= width;
			ml_counter -= pm_2Rx2DotY+pm_2Rx2DotY-pm_Rx2;
			if (check1(ml_polaX,-ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address + ml_polaX - pm_yBias);
			if (check2(-ml_polaX,-ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address - ml_polaX - pm_yBias);
			if (check3(-ml_polaX,ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address - ml_polaX + pm_yBias); 
			if (check4(ml_polaX,ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address + ml_polaX + pm_yBias);
		}
	}
	
	/**
	 * Compares the cross product x*l2 against y*l1 and inverts the result for x<0. Example:
	 * above(1,-2,2,-1) compares -1 > -4, which gives true.
	 */
	private final boolean above(int x,int y,int l1,int l2) {
		// checks if dot (x,y) is above vector (l1,l2), from the origin.
		return ((x*l2 > y*l1) != (x<0));
	}
	
	/**
	 * Brings any angle into 0..359 by whole turns, e.g. -30 → 330 and 725 → 5.
	 */
	private int norm(int a) {
		while (a<0) {
			a += 360; 
		}
		while (a>=360) {
			a -= 360; 
		}
		return a;
	}

	/**
	 * Fill version of check3 for the lower-left quadrant (angles 180..270). Interior points of a
	 * sector are not ordered along the outline, so it tests which side of the ray through the
	 * start or end point the point lies on.
	 */
	private boolean fcheck3(int x, int y, int sx, int sy, int ex, int ey, int a1, int a2) {
		if (a2>=a1) {
			if (a2<180) return false;
			if (a1>270) return false;
			if (a1>180) if (above(x, y, sx, sy)) return false;
			if (a2<270) if (below(x, y, ex, ey)) return false;
			return true;
		}
		else {
			if (a1<180) return true;
			if (a2>270) return true;
			if (a2>180) if (above(x, y, ex, ey)) return true;
			if (a1<270) if (below(x, y, sx, sy)) return true;
			return false;
		}
	}
	
	/**
	 * Starts production on ip with an anonymous consumer that writes each delivered block into mem
	 * at offset (dx,dy), transformed by flags. With a producer like getSource that calls back
	 * synchronously, all pixels are written before this returns.
	 */
	public void drawImageSource(ImageProducer ip, final int dx, final int dy, final int flags) {
		ip.startProduction(new ImageConsumer() {
			public void imageComplete(int status) {
			}

			// The source size comes from setDimensions and is needed to mirror coordinates
			// (dimx-1-x, dimy-1-y).
			private int dimx, dimy;
			public void setDimensions(int width, int height) {
				dimx = width; dimy = height;
			}
			public void setProperties(Hashtable props) {
			}
			
			public void setColorModel(ColorModel model) {
			}
			public void setHints(int hintflags) {
			}
			public void setPixels(int x, int y, int width, int height, ColorModel model, byte[] pixels, int off, int scansize) {
				int srci = off;
				// dw steps one destination row down, or up under NEGY; dh steps one column right,
				// or left under NEGX.
				int dw = (((flags&NEGY)!=0)?-BImage.this.width:BImage.this.width);
				int dh = (((flags&NEGX)!=0)?-1:1);
				if ((flags&ROT)!=0) {
					// source columns become destination rows
					int dsti = dx + (((flags&NEGY)!=0)?(dimx-1-x+dy):(x+dy))*BImage.this.width + (((flags&NEGX)!=0)?(dimy-1-y):y);
					for (int j = 0; j<height; j++) {
						int p = 0;
						for (int i = 0; i < width; i++) {
							setPixelColor(dsti + p, pixels[srci + i],model);
							p += dw;
						}
						srci += scansize;
						dsti += dh;
					}		
				}
				else {
					// Without ROT, source pixel (x+i, y+j) lands at column dx+x+i and row dy+y+j,
					// mirrored within dimx or dimy when NEGX or NEGY is set.
					int dsti = dx+(((flags&NEGY)!=0)?(dy+(dimy-1-y)):(y+dy))*BImage.this.width + (((flags&NEGX)!=0)?(dimx-1-x):x);
					for (int j = 0; j<height; j++) {
						if ((flags&NEGX)!=0)
							for (int i = 0; i < width; i++) setPixelColor(dsti-i, pixels[srci + i],model);
						else
							for (int i = 0; i < width; i++) setPixelColor(dsti+i, pixels[srci + i],model);
						srci += scansize;
						dsti += dw;
					}
				}
			}
			// Same mapping as the byte version, for producers that deliver int pixels.
			public void setPixels(int x, int y, int width, int height, ColorModel model, int[] pixels, int off, int scansize) {
				int srci = off;
				int dw = (((flags&NEGY)!=0)?-BImage.this.width:BImage.this.width);
				int dh = (((flags&NEGX)!=0)?-1:1);
				if ((flags&ROT)!=0) {
					// source columns become destination rows
					int dsti = dx + (((flags&NEGY)!=0)?(dimx-1-x+dy):(x+dy))*BImage.this.width + (((flags&NEGX)!=0)?(dimy-1-y):y);
					for (int j = 0; j<height; j++) {
						int p = 0;
						for (int i = 0; i < width; i++) {
							setPixelColor(dsti + p, pixels[srci + i],model);
							p += dw;
						}
						srci += scansize;
						dsti += dh;
					}
				}
				else {
					int dsti = dx+(((flags&NEGY)!=0)?(dy+dimy-1-y):(y+dy))*BImage.this.width + (((flags&NEGX)!=0)?(dimx-1-x):x);
					for (int j = 0; j<height; j++) {
						if ((flags&NEGX)!=0)
							for (int i = 0; i < width; i++) setPixelColor(dsti-i, pixels[srci + i],model);
						else 
							for (int i = 0; i < width; i++) setPixelColor(dsti+i, pixels[srci + i],model);
						srci += scansize;
						dsti += dw;
					}
				}	
			}
			// Positions are checked against the whole array, not the clip band, so drawn images
			// ignore setClip.
			private void setPixelColor(int pos, int c,ColorModel model) {
				if (pos<0||pos>=mem.length) return;
				int alpha = model.getAlpha(c);
				// Fully transparent source pixels leave the destination untouched.
				if (alpha == 0) return;
				int red = model.getRed(c);
				int grn = model.getGreen(c);
				int blu = model.getBlue(c);
				// Partial alpha blends with the existing colour, read back through the map when
				// one is in use. The blend divides by 256, so red 255 at alpha 128 over red 255
				// gives (32640+32385)>>8 = 254.
				if (alpha != 0xff) {
					// mem holds map indices while the index colour map is in use
					int orgc = getPixelColor(mem[pos]);
					int oldR = (orgc>>16)&0xff;
					int oldG = (orgc>>8)&0xff;
					int oldB = orgc&0xff;
					red = ((red*alpha + oldR*(255-alpha))>>8)&0xff;
					grn = ((grn*alpha + oldG*(255-alpha))>>8)&0xff;
					blu = ((blu*alpha + oldB*(255-alpha))>>8)&0xff;
				}
				mem[pos] = getPixelValue((red<<16) | (grn<<8) | blu);
			}
		});
	}

	// pixel methods, with or without index color map:
	public final int getPixelValue(int pColor) {
		// Converts packed RGB into the value stored in mem: the colour itself in direct mode, or
		// the map's index in index mode.
		if (map==null) return pColor;
		return map.map(pColor);
	}
	/**
	 * Converted once here so setpix can store pixColor directly. A later change of colour model
	 * leaves this converted value unchanged.
	 */
	public final void setPixelColor(int m) {
		pixColor = getPixelValue(m);
	}
	public final int getPixelColor() {
		return getPixelColor(pixColor);
	}
	/**
	 * Reverse of getPixelValue: turns a stored value back into packed RGB.
	 */
	public final int getPixelColor(int pColor) {
		if (map==null) return pColor;
		return map.getAt(pColor);
	}
	/**
	 * Starts a fresh, empty map. Values already in mem and pixColor are not converted, so they are
	 * read as indices from then on.
	 */
	public final void useIndexColorModel() {
		map = new BColorMap();
	}
	/**
	 * Returns to direct RGB. As with useIndexColorModel, stored values are not converted.
	 */
	public final void useDirectColorModel() {
		map = null;
	}

	/**
	 * Fill test for the lower-right quadrant (angles 270..360), using the same ray-side tests as
	 * fcheck3.
	 */
	private boolean fcheck4(int x, int y, int sx, int sy, int ex, int ey, int a1, int a2) {
		if (a2>=a1) {
			if (a2<=270) return false;
			if (above(x, y, ex, ey)) return false;
			if (a1<=270) return true;
			return above(x, y, sx, sy);
		}
		else {
			if (a1<=270) return true;
			if (above(x, y, sx, sy)) return true;
			if (a2<=270) return false;
			return below(x, y, ex, ey);
		}
	}
	
	/**
	 * Walks the line from (x1,y1) to (x2,y2) column by column. At each step it paints a run of w
	 * pixels to the right of the line point, where w is the vertical distance between y1 and dy.
	 */
	void fillParaY(int x1, int y1, int x2, int y2, int x3, int y3, int dx, int dy)
	{
		int w = (y1>dy?y1-dy:dy-y1);
		int yi = width;
		int dyi = y2-y1;
		int dxi = x2-x1;
		if (dyi<0) { dyi = -dyi; yi = -width; }
		int xi = 1;
		if (dxi<0) { dxi = -dxi; xi = -1; }
		int ddy = dyi<<1;
		int ddx = dxi<<1;
		int address = y1 * width;
		int limit = dy * width;

		int error = ddy - (ddx>>1);
		for (int x = 0 ; x < w ; x++) setpix(address + x1 + x);
		while (x1 != x2) {
			while (error >= 0) {
				address += yi;
				error-=ddx;
			}
			x1+=xi;
			error+=ddy;
			for (int x = 0 ; x < w ; x++) setpix(address + x1+x);
		}
	}

	/**
	 * Walks the line from (x1,y1) to (dx,dy) one row at a time. On each row it paints a run of w =
	 * |x1-x2| pixels starting at the line's x.
	 */
	void fillParaX(int x1, int y1, int x2, int y2, int x3, int y3, int dx, int dy)
	{
		int w = (x1>x2?x1-x2:x2-x1);
		int yi = width;
		int dyi = dy-y1;
		int dxi = dx-x1;
		if (dyi<0) { dyi = -dyi; yi = -width; }
		int xi = 1;
		if (dxi<0) { dxi = -dxi; xi = -1; }
		int ddy = dyi<<1;
		int ddx = dxi<<1;
		int address = y1 * width;
		int limit = dy * width;

		for (int x = 0 ; x < w ; x++) setpix(address + x1 + x);
		int error = ddx - (ddy>>1);
		while (address != limit) {
			while (error >= 0) {
				x1 += xi;
				error -= ddy;
			}
			address += yi;
			error += ddx;
			for (int x = 0 ; x < w ; x++) setpix(address + x1 + x);
		}
	}

	/**
	 * Stores one curve segment as six ints: start, control and end. There is no bounds check here,
	 * so bezier tests full() before each push.
	 */
	private void push(int x1, int y1, int x2, int y2, int x3, int y3) {
		stack[count++] = x1;
		stack[count++] = y1;
		stack[count++] = x2;
		stack[count++] = y2;
		stack[count++] = x3;
		stack[count++] = y3;
	}
		
	private boolean empty() {
		return count == 0;
	}

	/**
	 * The stack holds 192 ints, a multiple of 6, so it is full exactly when 32 segments are
	 * stored.
	 */
	private boolean full() {
		return count == stack.length;
	}

	/**
	 * Draws a quadratic curve from (x1,y1) through control (x1c,y1c) to (x2,y2) by repeated
	 * splitting, with a LIFO stack instead of recursion. The stack is empty at entry and at exit,
	 * because the loop runs until empty().
	 */
	void bezier(int x1, int y1, int x1c, int y1c, int x2, int y2) {
		// coordinates are kept with 3 fractional bits
		push(x1<<3, y1<<3, x1c<<3, y1c<<3, x2<<3, y2<<3);

		while (!empty()) {
			int ey = stack[--count];
			int ex = stack[--count];
			int cy = stack[--count];
			int cx = stack[--count];
			int sy = stack[--count];
			int sx = stack[--count];

			// A control point that falls in the same bucket as an endpoint (see equals) makes the
			// segment flat enough to draw as a straight line.
			if (equals(sx,cx)&&equals(sy,cy)) {
				drawLine(round(sx),round(sy),round(ex),round(ey));
				continue;
			}
			if (equals(ex,cx)&&equals(ey,cy)) {
				drawLine(round(sx),round(sy),round(ex),round(ey));
				continue;
			}
			// a and b lie a quarter of the way along each control leg, and m lies a quarter of the
			// way from a to b; for example sx=0 and cx=64 give ax=16. m is plotted and becomes the
			// shared end of the two halves.
			int ax = sx + ((cx-sx)>>2);
			int ay = sy + ((cy-sy)>>2);
			int bx = cx + ((ex-cx)>>2);
			int by = cy + ((ey-cy)>>2);
			int mx = ax + ((bx-ax)>>2);
			int my = ay + ((by-ay)>>2);

			setpix(round(mx) + round(my)*width);
			// When the stack is full, the halves are not pushed, so that part of the curve keeps
			// only its plotted point m.
			if (!full()) push(sx,sy,ax,ay,mx,my);
			if (!full()) push(mx,my,bx,by,ex,ey);
		}
	}

	/**
	 * Fixed point with 3 fraction bits to the nearest pixel: 12 (1.5) → 2, and 11 → 1.
	 */
	private final int round(int p)
	{
		return (p+4)>>3;
	}
	
	/**
	 * Two fixed-point values count as equal when they fall in the same 32-unit (4-pixel) bucket
	 * after adding 4. For example, 8 and 20 both give 0, but 28 gives 1.
	 */
	private final boolean equals(int x, int y) {
		return ((x+4) >> 5) == ((y+4) >> 5);
	}
	
	/**
	 * Direct mode gives 24-bit RGB, or 32-bit ARGB with alpha in the top byte. Index mode splits
	 * each map entry into alpha, red, green and blue arrays for an IndexColorModel.
	 */
	ColorModel getColorModel(boolean bHasAlpha) {
		if (map==null) {
			if (bHasAlpha)
				return new DirectColorModel(32,0x00ff0000,0x0000ff00,0x000000ff,0xff000000);
			return new DirectColorModel(24,0x00ff0000,0x0000ff00,0x000000ff);
		}
		int[] rgb = map.contents();
		byte[] red = new byte[map.size()];
		byte[] grn = new byte[map.size()];
		byte[] blu = new byte[map.size()];
		byte[] alph = new byte[map.size()];
		for (int i = 0; i < rgb.length; i++) {
			alph[i] = (byte)((rgb[i]>>24)&0xff);
			red[i] = (byte)((rgb[i]>>16)&0xff);
			grn[i] = (byte)((rgb[i]>>8)&0xff);
			blu[i] = (byte)(rgb[i]&0xff);
		}
		// IndexColorModel takes at most 16 bits per pixel.
		int bits = map.size() > 256 ? 16 : 8;
		if (bHasAlpha) 
			return new IndexColorModel(bits,map.size(),red, grn, blu, alph);
		return new IndexColorModel(bits,map.size(),red, grn, blu);
	}
	/**
	 * Fewer than three points draw nothing, and three points go to fillTria. Four points are first
	 * tested for a parallelogram with two horizontal or two vertical sides, in either vertex
	 * order; other quadrilaterals are split into triangles 0-1-2 and 0-3-2. Larger polygons use
	 * the outline-and-flood method.
	 */
	void fillPolygon(int[] pxc, int[] pyc, int pc) {
		if (pc<3) return;
		if (pc==3) {
			fillTria(pxc[0], pyc[0], pxc[1], pyc[1], pxc[2], pyc[2]);
			return;
		}
		if (pc==4) {
			// Example: (0,0),(10,0),(14,5),(4,5) has rows 0 and 5 paired and equal x offsets of
			// -4, so it becomes fillAlongX(0,0,4,5,10).
			if ((pyc[0] == pyc[1]) && (pyc[2] == pyc[3]) && (pxc[0] - pxc[3] == pxc[1] - pxc[2])) {
				fillAlongX(pxc[0], pyc[0], pxc[3], pyc[3], pxc[1] - pxc[0]);
				return;
			}
			if ((pyc[0] == pyc[3]) && (pyc[2] == pyc[1]) && (pxc[0] - pxc[1] == pxc[3] - pxc[2])) {
				fillAlongX(pxc[0], pyc[0], pxc[1], pyc[1], pxc[3] - pxc[0]);
				return;
			}
			if ((pxc[0] == pxc[3]) && (pxc[2] == pxc[1]) && (pyc[0] - pyc[1] == pyc[3] - pyc[2])) {
				fillAlongY(pxc[0], pyc[0], pxc[1], pyc[1], pyc[3] - pyc[0]);
				return;
			}
			if ((pxc[0] == pxc[1]) && (pxc[2] == pxc[3]) && (pyc[0] - pyc[3] == pyc[1] - pyc[2])) {
				fillAlongY(pxc[0], pyc[0], pxc[3], pyc[3], pyc[1] - pyc[0]);
				return;
			}
		}
		if (pc==4) {
			fillTria(pxc[0], pyc[0], pxc[1], pyc[1], pxc[2], pyc[2]);
			fillTria(pxc[0], pyc[0], pxc[3], pyc[3], pxc[2], pyc[2]);
			return;
		}
		fillAnyPolygon(pxc,pyc,pc);
	}
		
	/**
	 * Draws the outline in pixColor, then scans each row of the clipped bounding box. At the first
	 * pixel that is not the colour after an outline pixel, it casts an even-odd ray; if the ray
	 * says inside, it flood-fills that region. Pixels that already hold pixColor before the call
	 * count as outline.
	 */
	private void fillAnyPolygon(int[] pxc, int[] pyc, int pc) { 
		final int CX = width, CY = clipBot/width; 
		int i,j,k,g,e,nv,xl,yl,xm,ym,xa,ya,xb,yb,xu,I,address; 
	
		int px = Integer.MAX_VALUE, hx = Integer.MIN_VALUE, py=Integer.MAX_VALUE, hy=Integer.MIN_VALUE;
		for (i = 0; i < pc; i++) {
			px = Math.min(px, pxc[i]);
			hx = Math.max(hx, pxc[i]);
			py = Math.min(py, pyc[i]);
			hy = Math.max(hy, pyc[i]);
		}
		// The bounding box is clamped to the image columns and to the rows of the clip band.
		xl = Math.min(CX-1,Math.max(0,px));
		yl = Math.min(CY-1,Math.max(clipTop/width,py));
		xm = Math.min(CX-1,Math.max(0,hx));
		ym = Math.min(CY-1,Math.max(clipTop/width,hy));
		drawPolygon(pxc,pyc,pc);
		address = yl * CX; 

		for (i = yl; i <= ym; i++) { 
			k = 1; 
			// last outline pixel on this row
			for (xa = xm; mem[address + xa]!=pixColor; xa--);
			for(j=xl;j<= xa; j++) { 
				if (k!=0) { 
					if (mem[address + j]==pixColor) k=0; } 	
				else { 
					if (mem[address + j]!=pixColor) { 
						// count the edges crossed by a ray from (j,i) to the right
						nv = 0; 
						ya = 0;
						// The edge walk starts at the first vertex not on row i, so that a vertex
						// on the row is met as the end of one edge before it is met as the start
						// of the next.
						for (g = 0; g < pc && pyc[g] == i; g++); 
						for (e = 0; e < pc; e++) { 
							I = (g+1)%pc;
							xb = pxc[I]-pxc[g]; 
							yb = pyc[I]-pyc[g]; 
							if (yb!=0) {
								int dx = j-pxc[g]; 
								int dy = i-pyc[g]; 
								// An edge that ends on this row at or right of j records the y of
								// its other end, so the next edge can tell whether the path
								// crosses the row there or only touches it.
								if ((pyc[I]==i)&&(pxc[I]>=j)) ya = pyc[g];
								// A vertex on the row is counted by both of its edges. When the
								// edges go to opposite sides it is one real crossing, so one count
								// is taken back; a peak keeps both counts and the parity is
								// unchanged.
								if ((pyc[g]==i)&&(pxc[g]>=j)&&((ya>i) != (pyc[I]>i))) nv--; 	
								// dy must lie between 0 and yb, ends included, for the row to meet
								// this edge.
								if ((dy*yb>=0)&&(((dy<=yb)&&(dy>=0))||((dy>=yb)&&(dy<=0)))) {
									xu = (xb*dy)/yb; 
									// Rounds the intersection x to the nearest pixel, away from
									// zero on a remainder over one half: xb=5, dy=1, yb=3 gives
									// 5/3 = 1, remainder 2, and 4>3 makes it 2.
									if ((Math.abs((xb*dy)%yb)<<1)>Math.abs(yb)) {
										if (xu<0) xu--; else xu++;
									}
									if (xu>=dx) nv++; 	
								}
							}
							g = I;
						}
						// An odd number of crossings to the right means (j,i) is inside. The fill
						// turns the whole region to pixColor, so the rest of the row skips it.
						if ((nv & 1)!=0) _floodFill(j, address, xl, xm, yl, ym);
					}
				}
			}	
			address += width; 
		}
	} 

	/**
	 * Recursive four-neighbour fill that writes mem directly, without setpix. It spreads left,
	 * right, up and down to pixels that do not yet hold pixColor, within the limits passed in.
	 */
	private void _floodFill(int x, int address, int xl, int xm, int yl, int ym) {
		mem[address + x] = pixColor;
		int nx = x - 1;
		if ((nx>=xl)&&(nx<=xm)&&(mem[nx + address]!=pixColor)) _floodFill(nx, address, xl, xm, yl, ym);
		nx = x + 1;
		if ((nx>=xl)&&(nx<=xm)&&(mem[nx + address]!=pixColor)) _floodFill(nx, address, xl, xm, yl, ym);
		int na = address - width;
		if ((na>=yl)&&(na<=ym)&&(mem[x + na]!=pixColor)) _floodFill(x, na, xl, xm, yl, ym);
		na = address + width;
		if ((na>=yl)&&(na<=ym)&&(mem[x + na]!=pixColor)) _floodFill(x, na, xl, xm, yl, ym);
	}
	
	/**
	 * Same even-odd ray test as fillAnyPolygon, but run for every pixel of the clipped bounding
	 * box. It needs no outline or flood fill and does not depend on pixels already in mem.
	 */
	private void fillAbsolutelyAnyPolygon(int[] pxc, int[] pyc, int pc) { 
		final int CX = width, CY = clipBot/width; 
		int i,j,g,w,nv,xl,yl,xm,ym,ya,xb,yb,xu,I,address; 
	
		int px = Integer.MAX_VALUE, hx = Integer.MIN_VALUE, py=Integer.MAX_VALUE, hy=Integer.MIN_VALUE;
		for (int t = 0; t < pc; t++) {
			px = Math.min(px, pxc[t]);
			hx = Math.max(hx, pxc[t]);
			py = Math.min(py, pyc[t]);
			hy = Math.max(hy, pyc[t]);
		}
		xl = Math.min(CX-1,Math.max(0,px));
		yl = Math.min(CY-1,Math.max(clipTop/width,py));
		xm = Math.min(CX-1,Math.max(0,hx));
		ym = Math.min(CY-1,Math.max(clipTop/width,hy));
		address = yl * CX; 

		for (i = yl; i <= ym; i++) { 
			for (j = xl; j<= xm; j++) {
				// count the edges crossed by a ray from (j,i) to the right
				nv = 0; 
				ya = 0;
				for (g = 0; g < pc && pyc[g] == i; g++); 
				for (w = 0; w < pc; w++) { 
					I = (g+1)%pc;
					xb = pxc[I]-pxc[g]; 
					yb = pyc[I]-pyc[g]; 
					if (yb!=0) {
						int dx = j-pxc[g]; 
						int dy = i-pyc[g]; 
						if ((pyc[I]==i)&&(pxc[I]>=j)) ya = pyc[g];
						if ((pyc[g]==i)&&(pxc[g]>=j)&&((ya>i) != (pyc[I]>i))) nv--; 	
						if ((dy*yb>=0)&&(((dy<=yb)&&(dy>=0))||((dy>=yb)&&(dy<=0)))) {
							xu = (xb*dy)/yb; 
							if ((Math.abs((xb*dy)%yb)<<1)>Math.abs(yb)) {
								if (xu<0) xu--; else xu++;
							}
							if (xu>=dx) nv++; 	
						}
					}
					g = I;
				}
				if (((nv & 1)!=0)) { 
					mem[address+j] = pixColor; 	
				} 
			}
			address += width; 
		}
	} 
	
	/**
	 * Fills a parallelogram with two vertical sides by walking the line from (px1,py1) to
	 * (px2,py2) and painting a vertical run below each line point.
	 */
	void fillAlongY(int px1, int py1, int px2, int py2, int tk) { 
		// A negative thickness moves the start up by that amount, so the run still extends
		// downward.
		if (tk<0) { 
			tk = -tk; 
			py1 -= tk;
			py2 -= tk; 
		} 
		// Runs cover tk rows (i < pi), e.g. tk=3 paints rows y, y+1 and y+2.
		int pi = tk*width; 
		int yi = width;
		int dyi = py2 - py1;
		int dxi = px2 - px1;
		if (dyi<0) { dyi = -dyi; yi = -width; }
		int xi = 1;
		if (dxi<0) { dxi = -dxi; xi = -1; }
		int ddy = dyi<<1;
		int ddx = dxi<<1;
		int address = py1 * width;
		int limit = py2 * width;

		if (ddx == 0) {
			while (address != limit) {
				setpix(address+px1);
				address += yi;
			}
			return;
		}
		if (ddy==0) {
			while (px1!=px2) {
				for (int i = 0 ; i < pi ; i += width) setpix(address + px1+i);
				px1+=xi;
			}	
			return;
		}

		for (int i = 0 ; i < pi ; i += width) setpix(address+px1+i);
		if (ddx > ddy) {
			int error = ddy - (ddx>>1);
			while (px1!=px2) {
				if (error < 0) {
				}
				else {
					address += yi;
					error -= ddx;
				}
				px1 += xi;
				error += ddy;
				for (int i = 0 ; i < pi ; i += width) setpix(address+px1+i);
			}
		}
		else {
			int error = ddx - (ddy >> 1);
			while (address!=limit) {
				if (error < 0) {
				}
				else {
					px1 += xi;
					error -= ddy;
				}
				address += yi;
				error += ddx;
				for (int i = 0 ; i < pi ; i += width) setpix(address+px1+i);
			}
		}
	}

	private static final int cshift=5;
	private static final int remin=4; 
		
	/**
	 * Fills a triangle from apex (x1,y1) to a base on row y2 with ends x2 and x3. It walks both
	 * edges from the apex one row at a time with Bresenham and fills the span between them on each
	 * new row.
	 */
	private void fillXY(int x1, int y1, int x2, int y2, int x3,int y3) { 
		int xiba = x2-x1;
		int xibs = x3-x1;
		int dyi = y2-y1;
		int xia = 1;
		if (xiba<0) {
			xia = -1;
			xiba = -xiba;
		}
		int xis = 1;
		if (xibs<0) {
			xis = -1;
			xibs = -xibs;
		}
		int yi = width;
		if (dyi<0) {
			yi = -width;
			dyi = -dyi;
		}
		int pg_dy2 = dyi<<1;
		int pg_dba = xiba<<1;
		int pg_dbs = xibs<<1;
		int py1 = y1*width;
		int py2 = y2*width;
		int py3 = y3*width;
		setpix(x1+py1);
		int pg_x1 = x1;
		int pg_x2 = x1;
		int pg_ai = pg_dba - (pg_dy2>>1);
		int pg_bs1 = pg_dy2 - (pg_dba>>1);
		int pg_as = pg_dbs - (pg_dy2>>1);
		int pg_bs2 = pg_dy2 - (pg_dbs>>1);
		while (py1 != py2) {
			// For an edge flatter than 45 degrees, the inner loop steps x several times per row,
			// plotting as it goes; steeper edges move x at most once per row.
			if (pg_dba>pg_dy2) {
				while (pg_bs1<0) {
					pg_x1+=(xia); 
					setpix(pg_x1+py1);
					pg_bs1+=pg_dy2;
				}
				pg_bs1-=pg_dba;
				pg_x1+=xia;
				pg_bs1+=pg_dy2;
			}
			else {
				if (pg_ai>=0) {
					pg_ai -= pg_dy2;
					pg_x1+=xia;
				}
				pg_ai += pg_dba;
			}
			if (pg_dbs>pg_dy2) {
				while (pg_bs2<0) {
					pg_x2+=xis; 
					setpix(pg_x2+py1);
					pg_bs2+=pg_dy2;
				}
				pg_bs2-=pg_dbs;
				pg_x2+=xis;
				pg_bs2+=pg_dy2;
			}
			else {
				if (pg_as>=0) {
					pg_as -= pg_dy2;
					pg_x2+=xis;
				}
				pg_as += pg_dbs;
			}
			py1 += yi;
			if (pg_x1<pg_x2) {
				for (int i=pg_x1;i<=pg_x2;i++) setpix(py1+i);
			}
			else {
				for (int i=pg_x1;i>=pg_x2;i--) setpix(py1+i);
			}
		}
	}
	
	/**
	 * Filled variant of the shared ellipse walk.
	 */
	void fillEllipse(int pg_xc, int pg_yc, int pg_xr, int pg_yr) {
		ellipse(pg_xc, pg_yc, pg_xr, pg_yr, true);
	}

	/**
	 * The outline twin of fillEllipse.
	 */
	void drawEllipse(int pg_xc, int pg_yc, int pg_xr, int pg_yr) {
		ellipse(pg_xc, pg_yc, pg_xr, pg_yr, false);
	}

	/**
	 * Same midpoint walk as drawArc, but each row is painted from -x to x above and below the
	 * centre, or only at -x and x for an outline.
	 */
	private void ellipse(int pg_xc, int pg_yc, int pg_xr, int pg_yr, boolean fill) {
		int ml_polaX = 0;
		int ml_polaY = pg_yr;
		int pm_Rx2 = pg_xr*pg_xr;
		int pm_Ry2 = pg_yr*pg_yr;
		int ml_counter = pm_Ry2 + pm_Rx2/4 - pg_yr*pm_Rx2;
		int pm_address = pg_xc + pg_yc * width;
		int pm_yBias = ml_polaY * width;
		// The top and bottom poles are set first, because the walk below starts at x=1.
		setpix(pm_address + ml_polaX - pm_yBias);
		setpix(pm_address + ml_polaX + pm_yBias);
		int pm_ixLimit = (int)(pm_Rx2/Math.sqrt(pm_Rx2+pm_Ry2));
		int ml_aux = 0;
		int pm_2Rx2DotY = pm_Rx2 * ml_polaY;
		while (ml_polaX < pm_ixLimit) {
			while (ml_counter > 0) {
				ml_counter += pm_Rx2 - (pm_2Rx2DotY << 1);
				ml_polaY--;
				pm_2Rx2DotY -= pm_Rx2;
				pm_yBias -= width;
			}
			ml_polaX++;
			ml_aux += pm_Ry2;
			ml_counter += ml_aux+ml_aux+pm_Ry2;
			// For an outline, the step 2*x jumps from -x straight to x. When x is 0 the step is 1
			// instead, since a step of 0 would never end the loop. Example x=3: i is -3, then 3,
			// then 9, which stops.
			for (int i = -ml_polaX; i <= ml_polaX; i += (fill || ml_polaX == 0) ? 1 : 2*ml_polaX) {
				setpix(pm_address + i - pm_yBias);
				setpix(pm_address + i + pm_yBias);
			}
		}
		while (ml_polaY >= 0) {
			while (ml_counter < 0) {
				ml_counter += ml_aux+ml_aux+pm_Ry2;
				ml_polaX++;
				ml_aux += pm_Ry2; }
			ml_polaY--;
			pm_2Rx2DotY -= pm_Rx2;
			pm_yBias -= width;
			ml_counter -= pm_2Rx2DotY+pm_2Rx2DotY-pm_Rx2;
			for (int i = -ml_polaX; i <= ml_polaX; i += (fill || ml_polaX == 0) ? 1 : 2*ml_polaX) {
				setpix(pm_address + i - pm_yBias);
				setpix(pm_address + i + pm_yBias);
			}
		}
	}
	
	/**
	 * Outline test for the upper-right quadrant (angles 0..90), comparing coordinates with the
	 * start and end points as in check2.
	 */
	private boolean check1(int px, int py, int xs, int ys, int xe, int ye, int d1, int d2) {
		if (d2>=d1) {
			if (d1>90) return false;
			if ((px<=xs)&&(py<=ys))
				if (d2>90) return true;
				else if ((px>=xe)&&(py>=ye)) return true;
			return false;
		}
		else {
			if (d2>90) return true;
			if ((px>=xe)&&(py>=ye)) return true;
			if (d1>=90) return false;
			if ((px<=xs)&&(py<=ys)) return true;
			return false;
		}
	}

	/**
	 * Outline test for the lower-right quadrant (angles 270..360).
	 */
	private boolean check4(int px, int py, int xs, int ys, int xe, int ye, int d1, int d2) {
		if (d2>=d1) {
			if (d2<=270) return false;
			if ((px<=xe)&&(py>=ye)) {
				if (d1<=270) return true;
				if ((px>=xs)&&(py<=ys)) return true;
				return false;
			}
			return false;
		}
		else {
			if (d1<=270) return true;
			if ((px>=xs)&&(py<=ys)) return true;
			if (d2<=270) return false;
			if ((px<=xe)&&(py>=ye)) return true;
			return false;
		}
	}

	public final int getWidth() {
		return width;
	}
	public int getWidth(ImageObserver i) {
		return width;
	}
	public final int getHeight() {
		return height;
	}
	public int getHeight(ImageObserver i) {
		return height;
	}
	public void flush() {
	}
	
	/**
	 * Scales a snapshot of the pixels to sw by sh with AWT's area-averaging filter.
	 */
	public Image getScaledImage(int sw, int sh, boolean bHasAlpha) {
		return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(getSource(bHasAlpha),new AreaAveragingScaleFilter(sw, sh)));
	}

	public Image getImage(boolean bHasAlpha) {
		return Toolkit.getDefaultToolkit().createImage(getSource(bHasAlpha));
	}
	public ImageProducer getSource() {
		return getSource(false);
	}

	/**
	 * Producer with no consumer list: only startProduction delivers pixels. It sends all of mem in
	 * one setPixels call with scansize width, then reports a static image as done.
	 */
	public ImageProducer getSource(final boolean bHasAlpha) {
		return new ImageProducer() {
			public void addConsumer(ImageConsumer ic) { }
			public boolean isConsumer(ImageConsumer ic) { return true; }
			public void removeConsumer(ImageConsumer ic) { }
			public void requestTopDownLeftRightResend(ImageConsumer ic) { }
			public void startProduction(ImageConsumer ic) {
				ic.setDimensions(width, height);
				ic.setPixels(0,0,width,height,getColorModel(bHasAlpha),mem,0,width);
				ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
			}
		};
	}

	/**
	 * Returns a new BGraphics bound to this image.
	 */
	public Graphics getGraphics() {
		return new BGraphics(this);
	}
	
	/**
	 * Row by row; after each run, a skips width-w addresses to the start of the next row.
	 */
	void fillRect(int x, int y, int w, int h) {
		int i,j,a=x+y*width;
		for (j=0;j<h;j++) {
			for (i=0;i<w;i++) setpix(a++);
			a+=width-w;
		}
	}
	
	/**
	 * Top edge on row y and bottom edge on row y+h, each w pixels wide from x. The side columns x
	 * and x+w cover rows y..y+h-1.
	 */
	void drawRect(int x, int y, int w, int h) {
		int i,a=x+y*width;
		for (i=0;i<w;i++) setpix(a++);
		a=x+(y+h)*width;
		for (i=0;i<w;i++) setpix(a++);
		// Starts one row above, so the pre-increment in the loop lands on row y first.
		a=x+y*width-width;
		for (i=0;i<h;i++) setpix(a+=width);
		a=x+y*width+w-width;
		for (i=0;i<h;i++) setpix(a+=width);
	}	
	
	/**
	 * Work stack for bezier, six ints per pending segment; count is the next free slot.
	 */
	private int[] stack;
	private int count;
	
	/**
	 * Only y and h are used. Rows become addresses clamped to the array, e.g. width 100 and height
	 * 4 with setClip(0,-1,?,3) give clipTop 0 and clipBot 200.
	 */
	public void setClip(int x, int y, int w, int h) {
		clipTop = Math.min(mem.length,Math.max(0,y*width));
		clipBot = Math.min(mem.length,Math.max(0,(y+h)*width));
	}
	
	public void clearClip() {
		clipTop = 0;
		clipBot = mem.length;
	}
	
	/**
	 * Draws edges between consecutive points, then closes the shape from the last point back to
	 * the first.
	 */
	void drawPolygon(int[] ns, int[] ms, int ptk) {
		int i;
		for (i=0; i<ptk-1; i++) drawLine(ns[i], ms[i], ns[i+1], ms[i+1]);
		// After the loop, i is ptk-1, the last vertex.
		drawLine(ns[0], ms[0], ns[i], ms[i]);
	}

	void drawPolyline(int[] ns, int[] ms, int ptk) {
		for (int i=0; i<ptk-1; i++) drawLine(ns[i], ms[i],ns[i+1], ms[i+1]);
	}
	
	/**
	 * Fills a parallelogram with two horizontal sides by walking the line from (px1,py1) to
	 * (px2,py2) and painting tk+1 pixels to the right of each line point. A negative tk first
	 * moves both x values left by tk.
	 */
	void fillAlongX(int px1, int py1, int px2, int py2, int tk) { 
		if (tk<0) { 
			tk = -tk; 
			px1 -= tk;
			px2 -= tk; 
		} 
		int xi = 1;
		int dyi = py2 - py1;
		int dxi = px2 - px1;
		if (dxi<0) { dxi = -dxi; xi = -1; }
		int yi = width;
		if (dyi<0) { dyi = -dyi; yi = -width; }
		int ddy = dyi<<1;
		int ddx = dxi<<1;
		int address = py1 * width;
		int limit = py2 * width;

		if (ddx == 0) {
			while (address != limit) {
				for (int y = 0; y <= tk; y++) { 
					setpix(address + px1 + y);
				}	
				address+=yi;
			}
			return;
		}
		if (ddy==0) {
			while (px1!=px2) {
				setpix(address + px1);
				px1+=xi;
			}
			return;
		}

		for (int i = 0 ; i <= tk ; i++) setpix(address+px1+i);
		if (ddx > ddy) {
			int error = ddy - (ddx>>1);
			while (px1!=px2) {
				if (error < 0) {
				}
				else {
					address += yi;
					error -= ddx;
				}
				px1+=xi;
				error += ddy;
				for (int i = 0 ; i <= tk ; i++) setpix(address+px1+i);
			}
		}
		else {
			int error = ddx - (ddy >> 1);
			while (address!=limit) {
				if (error < 0) {
				}
				else {
					px1 += xi;
					error -= ddy;
				}
				address += yi;
				error += ddx;
				for (int i = 0 ; i <= tk ; i++) setpix(address+px1+i);
			}
		}
	}

	/**
	 * Fills a triangle by sorting its vertices by row and splitting it at the middle vertex's row
	 * into a flat-bottom part and a flat-top part. A triangle with all x equal or all y equal is
	 * drawn as lines.
	 */
	void fillTria(int px1, int py1, int px2, int py2, int px3, int py3) { 
		if (((px1==px2)&&(px1==px3))||((py1==py2)&&(py1==py3)))
			{
				drawLine(px1,py1,px2,py2);
				drawLine(px1,py1,px3,py3);
				drawLine(px2,py2,px3,py3);
				return;
			}
		
		// After these swaps, py1 is the smallest row and py2 <= py3.
		if ((py3<=py2)&&(py3<=py1)) {
			int ntk = px1;
			px1 = px3;
			px3 = ntk;
			ntk = py1;
			py1 = py3;
			py3 = ntk;
		}
		else if ((py2<=py1)&&(py2<=py3)) {
			int ntk = px1;
			px1 = px2;
			px2 = ntk;
			ntk = py1;
			py1 = py2;
			py2 = ntk;
		}
		if (py3<py2) {
			int ntk = px3;
			px3 = px2;
			px2 = ntk;
			ntk = py3;
			py3 = py2;
			py2 = ntk;
		}
		if (py1==py2) {
			fillX(px3, py3, px2, py2, px1, py1);
		}
		else if (py2==py3) {
			fillX(px1, py1, px2, py2, px3, py3);
		}
		else {
			// x where edge 1→3 meets row py2, truncated by integer division. Example:
			// (0,0),(4,5),(10,10) gives 50/10 = 5.
			int ntk = (py2*(px3-px1)-py1*px3+py3*px1)/(py3-py1);
			fillX(px1, py1, px2, py2, ntk, py2);
			fillX(px3, py3, px2, py2, ntk, py2);
		}
		// The outline is drawn last to cover edge pixels the span fills can miss.
		drawLine(px1,py1,px2,py2);
		drawLine(px2,py2,px3,py3);
		drawLine(px1,py1,px3,py3);
	}
	/**
	 * Fills the triangle from apex (px1,py1) to the base on row py2 between px2 and dx. When the
	 * apex lies outside the base's x range, it uses fillXY. Otherwise it splits along the vertical
	 * through the apex into two right triangles for fillY.
	 */
	private void fillX(int px1, int py1, int px2, int py2, int dx, int dy) {
		if ((px1<Math.min(px2,dx))||(px1>Math.max(px2,dx)))
			fillXY(px1,py1,px2,py2,dx,dy); 
		else {
			if (py1!=py2)
				fillY(px1,py1,px2,py2);
			if (py1!=dy)
				fillY(px1,py1,dx,dy);
		}
	}
	/**
	 * Fills the right triangle with corners (px1,py1), (px2,py2) and (px1,py2). Each step paints
	 * either a row span back to x0 or a column span back to the end row. Negative coordinates are
	 * first moved to 0.
	 */
	private void fillY(int px1, int py1, int px2, int py2) {
		int x0 = Math.max(0,px1);
		int y = Math.max(0,py1);
		int dx = Math.max(0,px2);
		int dy = Math.max(0,py2);
		int x = x0;

		int yi = width;
		int dyi = dy-y;
		int dxi = dx-x;
		if (dyi<0) { dyi = -dyi; yi = -width; }
		int xi = 1;
		if (dxi<0) { dxi = -dxi; xi = -1; }
		int ddy = dyi<<1;
		int ddx = dxi<<1;
		int address = y * width;
		int limit = dy * width;
		int starx = y * width;

		// A horizontal or vertical edge encloses no right triangle, so nothing is drawn.
		if ((ddx == 0)||(ddy==0)) {return;}

		setpix(x + address);
		if (ddx > ddy) {
			int error = ddy - (ddx>>1);
			while (dx!=x) {
				if (error < 0) {
				}
				else {
					address += yi;
					error -= ddx;
				}
				x+=xi;
				error += ddy;
				for (int i = x0 ; i != x ; i += xi)
					setpix(address + i);
				setpix(address + x);
			}
		}
		else {
			int error = ddx - (ddy >> 1);
			while (address!=limit) {
				if (error < 0) {
				}
				else {
					x += xi;
					error -= ddy;
				}
				address += yi;
				error += ddx;
				// Paints the column from the end row back toward the current row.
				for (int i = limit ; i != address ; i -= yi) setpix(i + x);
				setpix(address + x);
			}
		}
	}

	/**
	 * The clip starts as the whole image.
	 */
	public BImage(int pwidth, int pheight) {
		mem = new int[pwidth*pheight];
		width = pwidth;
		height = pheight;
		clipTop = 0;
		clipBot = mem.length;
		// Room for 32 Bézier segments.
		stack = new int[192];
		count = 0;
	}
	
	/**
	 * Points exactly on the ray count as below: above(2,-2,1,-1) compares -2 > -2, which is false.
	 */
	private final boolean below(int x,int y,int l1,int l2) {
		// checks if dot (x,y) is below vector (l1,l2), from the origin.
		return !above(x,y,l1,l2);
	}
	
	/**
	 * Outline test for the lower-left quadrant (angles 180..270).
	 */
	private boolean check3(int px, int py, int xs, int ys, int xe, int ye, int d1, int d2) {
		if (d2>=d1) {
			if (d2<180) return false;
			if (d1>270) return false;
			if (d1>180) if ((px<xs)||(py<ys)) return false;
			if (d2<270) if ((px>xe)||(py>ye)) return false;
			return true;
		}
		else {
			if (d1<180) return true;
			if (d2>270) return true;
			if (d2>180) if ((px<=xe)&&(py<=ye)) return true;
			if (d1<270) if ((px>=xs)&&(py>=ys)) return true;
			return false;
		}
	}
		
	/**
	 * Fill test for the upper-left quadrant (angles 90..180), using ray sides instead of
	 * coordinate boxes.
	 */
	private boolean fcheck2(int x, int y, int sx, int sy, int ex, int ey, int a1, int a2) {
		if (a2>=a1) {
			if (a2<90) return false;
			if (a1>180) return false;
			if (a1>90) if (above(x, y, sx, sy)) return false;
			if (a2<180) if (below(x, y, ex, ey)) return false;
			return true;
		}
		else {
			if (a1<90) return true;
			if (a2>180) return true;
			if (a2>90) if (above(x, y, ex, ey)) return true;
			if (a1<180) if (below(x, y, sx, sy)) return true;
			return false;
		}
	}
	/**
	 * Fill test for the upper-right quadrant (angles 0..90).
	 */
	private boolean fcheck1(int x, int y, int sx, int sy, int ex, int ey, int a1, int a2) {
		if (a2>=a1) {
			if (a1>90) return false;
			if (above(x, y, sx, sy)) if ((a2>90)||below(x, y, ex, ey)) return true;
			return false;
		}
		else {
			if (a2>90) return true;
			if (below(x, y, ex, ey)) return true;
			if (a1>=90) return false;
			if (above(x, y, sx, sy)) return true;
			return false;
		}
	}
	
	/**
	 * Same angle handling and midpoint walk as drawArc, but every x from 1 to the current x is
	 * tested in each quadrant with the fcheck tests, which fills the pie sector.
	 */
	void fillArc(int pg_xc, int pg_yc, int pg_xr, int pg_yr, int pg_ang1, int pg_ang2) {
		int ang2 = 0;
		int ang1 = pg_ang1;
		ang2 = pg_ang1+pg_ang2;
		if (pg_ang2 < 0) {
			ang2 = pg_ang1;
			ang1 = pg_ang1+pg_ang2;
		}
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		// A full turn would normalize to an empty arc.
		if (ang2 - ang1 >= 360) { fillEllipse(pg_xc, pg_yc, pg_xr, pg_yr); return; }
		// start and end points of the arc.
		pg_ang1 = norm(ang1);
		pg_ang2 = norm(ang2);
		x1 = (int)Math.round(pg_xr*Math.cos((pg_ang1*Math.PI)/180d));
		y1=-(int)Math.round(pg_yr*Math.sin((pg_ang1*Math.PI)/180d));
		x2 = (int)Math.round(pg_xr*Math.cos((pg_ang2*Math.PI)/180d));
		y2=-(int)Math.round(pg_yr*Math.sin((pg_ang2*Math.PI)/180d));
		int ml_polaX = 0;
		int ml_polaY = pg_yr;
		int pm_Rx2 = pg_xr*pg_xr;
		int pm_Ry2 = pg_yr*pg_yr;
		int ml_counter = pm_Ry2 + pm_Rx2/4 - pg_yr*pm_Rx2;
		int pm_address = pg_xc + pg_yc * width;
		int pm_yBias = ml_polaY * width;
		// When 90 or 270 degrees is inside the sector, the centre column is painted from the
		// centre up to one row short of the pole, or down likewise.
		if (pg_ang1<=pg_ang2) {
			if ((pg_ang1<=90)&&(pg_ang2>=90)) 
				for (int i = 0; i < pm_yBias; i+=width) setpix(pm_address - i);
			if ((pg_ang1<=270)&&(pg_ang2>=270)) 
				for (int i = 0; i < pm_yBias; i+=width) setpix(pm_address + i);
		}
		else {
			if ((pg_ang1<=90)||(pg_ang2>=90)) 
				for (int i = 0; i < pm_yBias; i+=width) setpix(pm_address - i);
			if ((pg_ang1<=270)||(pg_ang2>=270)) 
				for (int i = 0; i < pm_yBias; i+=width) setpix(pm_address + i);
		}
		int pm_ixLimit = (int)(pm_Rx2/Math.sqrt(pm_Rx2+pm_Ry2));
		int ml_aux = 0;
		int pm_2Rx2DotY = pm_Rx2 * ml_polaY;
		while (ml_polaX < pm_ixLimit) {
			while (ml_counter > 0) {
				ml_counter += pm_Rx2 - (pm_2Rx2DotY << 1);
				ml_polaY--;
				pm_2Rx2DotY -= pm_Rx2;
				pm_yBias -= width;
			}
			ml_polaX++;
			ml_aux += pm_Ry2;
			ml_counter += ml_aux+ml_aux+pm_Ry2;
			for (int i = 1; i <= ml_polaX; i++) {
				if (fcheck1(i,-ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address + i - pm_yBias);
				if (fcheck2(-i,-ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address - i - pm_yBias);
				if (fcheck3(-i,ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address - i + pm_yBias); 
				if (fcheck4(i,ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address + i + pm_yBias);
			}
		}
		while (ml_polaY >= 0) {
			while (ml_counter < 0) {
				ml_counter += ml_aux+ml_aux+pm_Ry2;
				ml_polaX++;
				ml_aux += pm_Ry2; }
			ml_polaY--;
			pm_2Rx2DotY -= pm_Rx2;
			pm_yBias -= width;
			ml_counter -= pm_2Rx2DotY+pm_2Rx2DotY-pm_Rx2;
			for (int i = 1; i <= ml_polaX; i++) {
				if (fcheck1(i,-ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address + i - pm_yBias);
				if (fcheck2(-i,-ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address - i - pm_yBias);
				if (fcheck3(-i,ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address - i + pm_yBias); 
				if (fcheck4(i,ml_polaY,x1,y1,x2,y2,pg_ang1,pg_ang2)) setpix(pm_address + i + pm_yBias);
			}
		}
	}

	public final int width, height;
	/**
	 * Pixels in row-major order, where the pixel at (x,y) is mem[x + y*width].
	 */
	public final int[] mem;
	int pixColor = 0; // always a value as computed by getPixelValue().
	/**
	 * Null means direct RGB, and non-null means mem holds indices into this map.
	 */
	private BColorMap map;
		
	/**
	 * The only clip test for shape drawing: addresses outside [clipTop, clipBot) are silently
	 * dropped.
	 */
	private final void setpix(int pm_address) {
		if ((pm_address>=clipTop)&&(pm_address<clipBot)) mem[pm_address] = pixColor;
	}

	/**
	 * Outside the clip band it answers with the current colour, as if that pixel were already
	 * painted.
	 */
	private final int getpix(int pm_address) {
		if ((pm_address>=clipTop)&&(pm_address<clipBot)) return mem[pm_address];
		return pixColor; // outside the clip area
	}

}
