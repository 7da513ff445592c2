/*
 * Turns a vector glyph into a raster glyph whose size is scaledW and scaledH divided by 2^scale,
 * handing the pixel work to an area filler when antialiased and to the scan filler otherwise. The
 * raster glyph and its buffer are reused while the size stays the same, so each call overwrites
 * the previous result; the fillers are created lazily and kept. After filling, the glyph's shape
 * boxes are merged, offset and padded into the raster's bounds.
 */
package com.gp.image.image.util;

/**
 * @see		BVectorGlyph
 * @see		BRasterGlyph
 * @see		BFillArea
 * @see		BFillScan
 * 
 * Rasterizes vector glyphs, optionally antialiased.
 */

public class BFontRasterizer {

     /** bit-shift for rasterizer */
     public int scale = 2;

	    // memory buffer, pixel array
	    private byte[] mem;
	    // masked image dimensions
	    private int width;
	    private int height;
	    private int transX = 0;
	    private int transY = 0;
	    // current glyph
      private BRasterGlyph rGlyph;
	    private BFillArea aFill;
	    private BFillScan sFill;
		
	private BFillGlyph aFill(){
		if(aFill == null)
			aFill = new BFillArea();
	        return aFill;
	}	
		
	private BFillGlyph sFill(){
		if(sFill == null)
			sFill = new BFillScan();
	        return sFill;
	}	


    public BRasterGlyph getGlyph(
           BVectorGlyph glyph,
           char cdef,
           int scaledW, int scaledH,
           int scaledX, int scaledY,
           boolean antialiased
    ){
		int shape_i;
		    // With scale 2 the scaled sizes and offsets are divided by four, e.g. 64 becomes 16.
		    int gw = scaledW >> scale;
		    int gh = scaledH >> scale;
		    int gdx = scaledX >> scale;
		    int gdy = scaledY >> scale;
		        if( rGlyph != null && rGlyph.width == gw 
		                    && rGlyph.height == gh)
		             rGlyph.clear();
		        else
		        {
		             rGlyph = new BRasterGlyph(gw, gh);
		             mem = rGlyph.mem;
		             width = rGlyph.width;
		             height = rGlyph.height;
		        }
				transX = gdx;
				transY = gdy;
		        //
		        if (glyph.nshapes == 0) return rGlyph;
			//
			(antialiased
	   		    	? aFill()
	   		    	: sFill()).display(
	   		    	   mem,
	   		    	   glyph,
	   		    	   gdx, 
	   		    	   gdy,
	   		    	   gw, 
	   		    	   gh 
		            );
		        //
		        rGlyph.minX = Integer.MAX_VALUE;
		        rGlyph.minY = Integer.MAX_VALUE;
		        rGlyph.maxX = Integer.MIN_VALUE;
		        rGlyph.maxY = Integer.MIN_VALUE;
		        for (shape_i = 0; shape_i < glyph.nshapes; shape_i++)
		        {
		                rGlyph.minX = Math.min(rGlyph.minX, 
	                               glyph.boxes[shape_i * 4]);
		                rGlyph.minY = Math.min(rGlyph.minY, 
	                               glyph.boxes[shape_i * 4 + 1]);
	                rGlyph.maxX = Math.max(rGlyph.maxX, 
                               glyph.boxes[shape_i * 4 + 2]);					
                rGlyph.maxY = Math.max(rGlyph.maxY, 
                               glyph.boxes[shape_i * 4 + 3]);					
		        }
		        // Pads the union box by one pixel on each side after the offset and clamps it,
		        // minimums into 0..gw-1 and maximums into 0..gw; e.g. maxX 14 plus offset 2 plus 1
		        // is 17, clamped to 16 when gw is 16.
		        rGlyph.minX = Math.min(Math.max(0, rGlyph.minX + gdx - 1), gw-1);
                rGlyph.minY = Math.min(Math.max(0, rGlyph.minY + gdy - 1), gh-1);
                rGlyph.maxX = Math.min(Math.max(0, rGlyph.maxX + gdx + 1), gw);
                rGlyph.maxY = Math.min(Math.max(0, rGlyph.maxY + gdy + 1), gh);
		        return rGlyph;
	}


}
