package com.gp.image.image.util;

import com.gp.image.image.BImage;

/**
 * A mask to apply by BImage-family classes.
 */
final class BMask
{
 private final BImage image;
 
 private final int color;
  
 private final int pixel;
  
 private final int r, g, b;
  
 /**
  * Use to produce a translucent color elements. 
  * @param image the destination image of interest.
  */
 BMask(BImage image)
 {
  this.image = image;
  this.color = image.getPixelColor();
  this.pixel  = image.getPixelValue(color);
  this.r = (color >> 16) & 255; 
  this.g = (color >> 8) & 255;
  this.b = color & 255;
 }
 
 /**
  * Blends the mask color into the image.
  * @param alpha coverage value, negative values are taken as unsigned bytes
  * @param position index into the image memory
  */
 void apply(int alpha, int position)
 { 
        if (position < 0 || position >= image.mem.length) return;
         
		if (alpha == 0) return;
		if (alpha < 0) alpha = alpha + 256;
		if (alpha == 255) image.mem[position] = pixel;
		else
		{ 
            int c= image.getPixelColor(image.mem[position]);
            int r= (c >> 16) & 255;
            int g= (c >> 8) & 255;
            int b= c & 255;
            r = (r * (255-alpha) + alpha * (this.r)) >> 8;
            g = (g * (255-alpha) + alpha * (this.g)) >> 8;
            b = (b * (255-alpha) + alpha * (this.b)) >> 8;
            
            int col = (color & 0xFF000000) | (r&255) << 16 | (g&255) << 8 | (b&255);
            image.mem[position] = image.getPixelValue(col);
		}
 }
}
