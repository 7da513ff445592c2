/*
 * Builds closed point outlines from glyph drawing commands in a fixed point buffer. Points are
 * kept at 16 times the font units, curves are flattened by midpoint subdivision into the same
 * buffer, and whenever a new point lands near an earlier point of the current shape the closed
 * loop is split off as its own shape. getGlyph resets the buffers and runs the parser; done then
 * shifts every point down by 4 plus scaleBy and records each shape's bounding box, from which the
 * returned glyph is built. Running past the point or shape limits raises BOverflowException.
 */
package com.gp.image.image.util;

import com.gp.image.font.UGlyphParser;

import java.io.IOException;

/**
 * Vectorizes a font glyph outline into shapes of points to be rasterized.
 * Be careful using int math when implementing the curve princip,
 * using int is badly dependent on font scales used.
 * 
 */
public final class BFontVectorizer extends UGlyphParser
{
    private static final int bshift = 2;
    private static final int rshift = 4;
    
    public static final int MAX_POINTS  = 4096;
    public static final int MAX_SHAPES  = 64;
	int[] xpoints, ypoints;
	int npoints;
	// shape start indices and per-shape bounding boxes (minX, minY, maxX, maxY)
	int[] ishapes, boxes;
	int nshapes;
    private int scaleBy;
	//
	public char cdef;
	 
	private int[] stack = new int[72 * 4];
	private int count = 0;
	private int precision;

	 
	private boolean bTrace = false;

	public void line(int dx, int dy)
	{
	   trace("line "+dx+","+dy);
	   if (npoints == MAX_POINTS) overflow();
	   // Stores the new point relative to the last one, then checks whether it closes a loop in
	   // the current shape.
	   int n = bshape
	            (xpoints[npoints] = xpoints[npoints - 1] + (dx << rshift), 
	             ypoints[npoints] = ypoints[npoints - 1] + (dy << rshift));
	   npoints++;
	   cshape(n);
	}

	public void hline(int dx)
	{
	   trace("hline "+dx);
	   if (npoints == MAX_POINTS) overflow();
	   int n = bshape
	            (xpoints[npoints] = xpoints[npoints - 1] + (dx << rshift), 
	             ypoints[npoints] = ypoints[npoints - 1]);
	   npoints++;
	   cshape(n);
	}

	public void vline(int dy)
	{
	   trace("vline "+dy);
	   if (npoints == MAX_POINTS) overflow();
	   int n = bshape
	            (xpoints[npoints] = xpoints[npoints - 1], 
	             ypoints[npoints] = ypoints[npoints - 1] + (dy << rshift));
	   npoints++;
	   cshape(n);
	}

    public BFontVectorizer()
    {
        xpoints   = new int[MAX_POINTS];
        ypoints   = new int[MAX_POINTS];
        npoints   = 0;
        ishapes   = new int[MAX_SHAPES];
        boxes     = new int[MAX_SHAPES * 4];
        nshapes   = 0;
    } 

    /**
     * Returns the index of the latest point of the current shape, excluding its first point, that
     * lies within rs of (x, y) on both axes, or -1. rs is (2 << (4 + scaleBy)) - 1, e.g. 127 for
     * scaleBy 2.
     */
    private int bshape(int x, int y)
    {
      int rs = (2 << rshift + scaleBy) - 1;
      int t,i;
      for (i = npoints - 1, t = ishapes[nshapes-1]; i > t; i--)
        if ( Math.abs(xpoints[i] - x) < rs && 
                 Math.abs(ypoints[i] - y) < rs) return i;		// found point
       return -1;  					// nothing found, must add new
    }

    /**
     * Splits a closed loop off the current shape when the loop has more than three points.
     * Example: a shape at 0 with points p0..p6 and n = 2: the loop p2..p6 moves to slots 0..4 with
     * p2 repeated at slot 5 to close it, and a new shape starts at 6 holding p0, p1, p2 and the
     * closing point p6, so drawing continues from there.
     */
    private void cshape(int n)
    {
      if (n == -1 || npoints - n <= 3)
         {
           // too small, skip
         }
      else
         {
          int b = ishapes[nshapes - 1], 
                  newb = b + npoints - n + 1;
          int t = n + newb - b;
          //
          System.arraycopy(xpoints, b, xpoints, newb, npoints - b);		
          System.arraycopy(xpoints, t, xpoints, b, npoints - n);
          //
          System.arraycopy(ypoints, b, ypoints, newb, npoints - b);	
          System.arraycopy(ypoints, t, ypoints, b, npoints - n);
          //		
          npoints++;
          xpoints[newb - 1] = xpoints[b];
          ypoints[newb - 1] = ypoints[b];
          npoints++;
          // switch to next shape
          ishapes[nshapes++] = newb;
          xpoints[npoints] = xpoints[npoints - 3 + newb - b];
          ypoints[npoints] = ypoints[npoints - 3 + newb - b];
          npoints++;
         }
    }

	/**
	 * Pushes one segment frame of nine ints; the last three are popped back as range start, range
	 * end and depth.
	 */
	private void push(int ax, int ay, int bx, int by, 
                      int cx, int cy, int d, int f, int s)
    {
	  stack[count++] = ax;  
	  stack[count++] = ay;   
	  stack[count++] = bx; 
	  stack[count++] = by;  
	  stack[count++] = cx;  
	  stack[count++] = cy;   
	  stack[count++] = d;    
	  stack[count++] = f;   
	  stack[count++] = s;
	}

	/**
	 * Must run once after parsing: each shift by scaleBy + 4 happens in place, so a second call
	 * would scale the points again.
	 */
	public void done()
    {
        int b, e, t;
        int x0, y0;
        int minX, minY, maxX, maxY;
        for (int i = 0; i < nshapes; i++)
        {
                b = ishapes[i];
                e = (i == nshapes -1)? npoints : ishapes[i + 1];
				minX = Integer.MAX_VALUE;
				minY = Integer.MAX_VALUE;
				maxX = Integer.MIN_VALUE;
				maxY = Integer.MIN_VALUE;
				t = scaleBy+4;
				// scale the points down in place and collect the shape's bounds
                for( ; b < e; b++)
				{
						x0 = xpoints[b] >>= t; if (minX > x0) minX = x0; if (maxX < x0) maxX = x0;
						y0 = ypoints[b] >>= t; if (minY > y0) minY = y0; if (maxY < y0) maxY = y0;
				}
			    boxes[i * 4] = minX;
		        boxes[i * 4 + 1] = minY;
		        boxes[i * 4 + 2] = maxX;
		        boxes[i * 4 + 3] = maxY;
        }
	}
	
	private final boolean equals(int x, int y){
	   // true if both values differ by less than the precision
       if( ((x>y)?x-y:y-x) >= precision)  return false;	
	   return true;
	}

	/**
	 * Flattens a quadratic curve given by a relative control point and a relative end point. Slots
	 * npoints..4094 are marked empty with Integer.MAX_VALUE and the end point goes in slot 4095;
	 * each popped segment whose control point is not within precision of an end is split at its
	 * midpoint, written to the slot halfway through its index range, so slot order follows the
	 * curve. A segment stops once its range can't be halved, and halves are pushed only while the
	 * stack has room.
	 */
	public void curve(int dx, int dy, int d2x, int d2y)
    {

trace("curve "+dx +","+dy + ","+d2x+","+d2y);

		int d,s, b, m, f, start;			// d=subdivision depth, f,s=index range of the segment, b=point closing the shape
		int ax, ay, bx, by, cx, cy, mx, my, rx, ry, tx, ty;
		//
        d = 0;								// root stack level
        cx = d2x + dx;									// end point 
        cy = d2y + dy;
        ax = xpoints[npoints - 1];			// starting (on-curve) point
        ay = ypoints[npoints - 1];
        start = npoints - 1;
        s = 4095;
        bx = dx << rshift;			// control point 
        by = dy << rshift;
        cx = cx << rshift;
        cy = cy << rshift;
        b = npoints; 
        while( b < 4095) xpoints[b++] = Integer.MAX_VALUE; 
	    b = bshape(xpoints[4095] = ax + cx, ypoints[4095] = ay + cy); 
        push(ax, ay, ax+bx, ay+by, ax+cx, ay+cy, start, s, d);
		while( !empty()) 
		{
			//
			d =  stack[--count]; 			// popup in revers order
			s =  stack[--count]; 			// popup in revers order
			f =  stack[--count]; 			// popup in revers order
			cy = stack[--count];
			cx = stack[--count];
			by = stack[--count]; 
			bx = stack[--count];
			ay = stack[--count]; 
			ax = stack[--count];
			//
			m = f+s>>1;
             
             if( m == f || m == s) continue;
			 //            
			 if(equals(ax, bx) && equals(ay, by)) continue;
			 //
			 if(equals(cx, bx) && equals(cy, by)) continue;
			 /* so call the "recursive" procedure */
			 rx = ax + (bx - ax >> 1);
			 ry = ay + (by - ay >> 1);
			 tx = bx + (cx - bx >> 1);
			 ty = by + (cy - by >> 1);
			 mx = rx + (tx - rx >> 1);
			 my = ry + (ty - ry >> 1);
			 xpoints[m] = mx;	
			 ypoints[m] = my;
             if( !full() ) push(ax, ay, rx, ry, mx, my, f, m, d+1);
             if( !full() ) push(mx, my, tx, ty, cx, cy, m, s, d+1);
		}
		// Finds the first empty slot, then moves every later filled slot down behind it, ending
		// with the end point.
		for(d = npoints; d < 4096 && xpoints[d] != Integer.MAX_VALUE; d++);	// compact the generated points
		npoints = d;
		for(; d < 4096; d++) if(xpoints[d] != Integer.MAX_VALUE) 
		{
				xpoints[npoints] = xpoints[d];
				ypoints[npoints] = ypoints[d];
				npoints++;
		}
		// b was found before subdivision, so a loop is closed only when the curve's end point
		// lands near an earlier point.
		cshape(b);
    }
	
	private boolean full(){
		if (count != stack.length) return false;
			return true;
	}

	public synchronized BVectorGlyph getGlyph(
		char cdef, byte[] raw, int scaleBy, boolean antialiased
	){
            this.cdef = cdef;

            //
            this.scaleBy = scaleBy;			

            // Coincidence tolerance in internal units, e.g. 192 for scaleBy 2.
            this.precision = 3 << (rshift + scaleBy);
        init();
        try
        {
            load(cdef, raw);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
        catch  (BOverflowException bo)
        {
            // A second pass with tracing on prints each drawing command before the overflow is
            // rethrown with the character code.
            bTrace = true;
            init(); 
            try
            {
                load(cdef, raw);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e.toString());
            }
            catch  (BOverflowException bo2)
            {
                bo2.cdef = cdef;
                throw bo2;
            }
        }
        done();

        return new BVectorGlyph(this, antialiased);
	}

    private boolean empty()
    {
         if(count != 0) return false;
             return true;
    }
    private void overflow()
    {
         throw new BOverflowException();
    }
    public void init()
    {
        npoints = 0;
        nshapes = 0;
    }
    public void move(int x, int y)
    {
           trace("move "+x +","+y);
           if (nshapes == MAX_SHAPES) overflow();
           if (npoints == MAX_POINTS) overflow();
           ishapes[nshapes++] = npoints;	
           xpoints[npoints]   = x << 4;
           ypoints[npoints]   = y << 4;
           npoints++;
    }

    private void trace(String s){
                        if (bTrace)
                            System.out.println("WC3D: "+npoints+"/"+nshapes+ " " + s);
    }
}
