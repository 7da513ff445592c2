/*
 * Rasterizes a vector glyph without antialiasing by copying its outline into a reusable point
 * buffer, plotting the outline pixels, then filling between them row by row with an even-odd
 * parity scan. Coordinates are held as flat pixel offsets: each y is premultiplied by the row
 * width, so a pixel sits at mem[x + y]. init must run before draw and fill, since it fills the
 * shared glyph buffer and turns the per-shape boxes into clamped offsets that fill uses as its
 * scan window.
 */
package com.gp.image.image.util;

/**
 Implements a filler for vector glyphs which uses scanning to get inside areas
 */

public final class BFillScan extends BFillGlyph{

	/**
	 * Appends a point, dropping an exact repeat of the last point; a point equal to the one before
	 * last instead removes the last point, so a path that steps out and straight back leaves no
	 * spike.
	 */
	protected void put(int x,  int y) {
		if( glyph.npoints > 0 && 
              glyph.xpoints[glyph.npoints-1] == x &&
		      glyph.ypoints[glyph.npoints-1] == y)
			return;
		if( glyph.npoints >  1 && 
              glyph.xpoints[glyph.npoints-2] == x &&
		      glyph.ypoints[glyph.npoints-2] == y) {
		   	glyph.npoints--;
  			return;
		} 
		glyph.xpoints[glyph.npoints] = x;
		glyph.ypoints[glyph.npoints] = y;	
		glyph.npoints++;
	}
	
	protected void draw(){
		for( int i = 0; i < glyph.npoints; i++)
			mem[glyph.xpoints[i]+glyph.ypoints[i]] = 1;
	}

	/**
	 * Scans each row of the union of all shape boxes. An outline pixel is resolved to its vertex,
	 * the run of vertices on that row is walked both ways around the shape, and the rows of the
	 * neighbours beyond that run decide whether the outline is crossed, which toggles in; empty
	 * pixels are set while in is 1.
	 */
	protected void fill(){
		int in, sy, sp, sb, se, shape_i, turns;
		int minX = Integer.MAX_VALUE,
		    minY = Integer.MAX_VALUE,
		    maxX = Integer.MIN_VALUE,
		    maxY = Integer.MIN_VALUE;
		int pb, pe, pc, pbb, pee;
		//
		int xCursor, yCursor, base;
		//
		for (shape_i = 0; shape_i < glyph.nshapes; shape_i++){
			minX = Math.min(minX, glyph.boxes[shape_i * 4]);
			minY = Math.min(minY, glyph.boxes[shape_i * 4 + 1]);
			maxX = Math.max(maxX, glyph.boxes[shape_i * 4 + 2]);					
			maxY = Math.max(maxY, glyph.boxes[shape_i * 4 + 3]);					
		}
		for( yCursor=minY; yCursor <=  maxY; yCursor += width){
			in = 0;
			base = maxX + yCursor;
			//
			for( xCursor = minX + yCursor; xCursor <= base; xCursor++)
				if( mem[xCursor] == 0)
				{
					if( in == 1)
						mem[xCursor] = 1;
				}		
				else
				{
					pc = glyph.getVertexIndex(xCursor-yCursor, yCursor);
					if (pc == -1) throw 
					  new RuntimeException("Internal Error - outline glyph does not have such point");
					sp = glyph.getShapeIndex(pc);
					sb = glyph.getSb(sp);
					se = glyph.getSe(sp);
					//
					sy = glyph.ypoints[pc];
					// Caps the wraps of both walks together at four, so a shape lying wholly on
					// this row cannot loop forever; such a pixel is skipped.
					turns = 4;
					// walk backwards past the vertices lying on this scanline
					pbb = pc;
					while (turns > 0 && sy == glyph.ypoints[pbb])
						if (pbb-- == sb){
							pbb = se;
							turns--;
						}
					// walk forwards past the vertices lying on this scanline
					pee = pc;
					while (turns > 0 && sy == glyph.ypoints[pee])
						if (pee++ == se){
							pee = sb;
							turns--;
						}
					//
					if (turns == 0) continue;
					//
					pb = glyph.ypoints[pbb];
					// pb and pe become the rows of the first vertices off this row, pbb and pee
					// the rows of the vertices one step further out, wrapping at the shape's ends.
					pbb = glyph.ypoints[pbb==sb?se:pbb-1];
					pe = glyph.ypoints[pee];
					pee = glyph.ypoints[pee==se?sb:pee+1];
					//
					if( (pb != pbb && ((sy > pb) != (pb > pbb))) ||
					    (pe != pee && ((sy > pe) != (pe > pee))))
					{
						if( (sy > pbb) != (sy > pee))
							in =( in == 0)?1:0;
					}
					else
					{
						if( (sy > pb) != (sy > pe))
							in =( in == 0)?1:0;
					}
					// A run of lit pixels next to a vertex with a horizontal neighbour edge is one
					// edge; jumping to its last pixel keeps the parity from toggling once per
					// pixel.
					if(xCursor != base && mem[xCursor+1] == 1 )	// skip a horizontal edge run
					{
						pb = (pc == sb)? se : pc - 1;
						pe = (pc == se)? sb : pc + 1;
						if (sy == glyph.ypoints[pb] || sy == glyph.ypoints[pe])
						{
							while( xCursor <= base && mem[xCursor] == 1)
								xCursor++;				
							xCursor--;
						}
					}
				}
		}		
	}

	/** @see BFillGlyph#init */
	protected void init(BVectorGlyph g){
		int shape_i, old_x, old_y;
		// The point buffer is allocated once and reused; its counters reset on every call.
		if(glyph == null)
			glyph = new BVectorGlyph(65536);
		glyph.npoints = 0;
		glyph.nshapes = 0;
		for( shape_i = 0; shape_i < g.nshapes; shape_i++){
			glyph.ishapes[glyph.nshapes++] = glyph.npoints;
			process(g, shape_i);	
		}
		// Steps through the boxes two values at a time, so both corners of each box are
		// translated, clamped into the image and turned into offsets, e.g. width 20 and y 3 give
		// 60.
		for( shape_i = 0; shape_i < g.nshapes * 4; shape_i+=2){
			old_x = Math.min( Math.max( g.boxes[shape_i] + transX, 0), width-1); 
			old_y = Math.min( Math.max( g.boxes[shape_i+1] + transY, 0), height-1) * width;
			glyph.boxes[shape_i]   = old_x;		
			glyph.boxes[shape_i+1] = old_y;		
		}
	}
	
}
