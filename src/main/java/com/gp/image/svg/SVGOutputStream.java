/*
 * Writes SVG markup as text, either through a writer over a byte stream or into an in-memory
 * character buffer, depending on the constructor used. Tags open with "<name " and close with "/>"
 * plus a newline, while each name-value helper writes name="value" and a trailing space so the
 * next attribute can follow directly. Numbers, colours, point lists and arc paths are formatted by
 * private digit helpers and by the arc writer, which turns a box and two angles into SVG path
 * commands. Reading and resetting the buffer apply only to the in-memory form.
 */
package com.gp.image.svg;

import com.gp.image.font.UOutputStreamInterface;

import java.awt.Color;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class SVGOutputStream
   implements UOutputStreamInterface
{

   // inner instance
   private final Writer out;

   public void space()
   throws IOException
   {
      out.write(' ');
   }

   /**
    * Only valid for an instance built with the no-argument constructor; otherwise the cast throws
    * ClassCastException.
    */
   public char[] toCharArray()
   throws IOException
   {
      return ((CharArrayWriter)out).toCharArray();
   }

   public void close()
   throws IOException
   {
      out.close();
   }

   public void tagClose()
   throws IOException
   {
      write('/');
      write('>');      
      write('\n');
   }

   /**
    * Same precondition as toCharArray; clearing the buffer lets one instance produce another
    * document.
    */
   public void reset()
   throws IOException
   {
      ((CharArrayWriter)out).reset();
   }


   /**
    * Expects 0 to 99 and always writes two digits, so 7 becomes "07"; writeD3 relies on this for
    * its last two digits.
    */
   private void writeD2(int i)
   throws IOException
   {
      writeD1(i/10);
      writeD1(i%10);
   }

   public void tagOpen(String s)
   throws IOException
   {
      out.write('<');
      out.write(s);
      out.write(' ');
   }
   


   public SVGOutputStream(OutputStream pout)
   {
      // Characters are encoded with the platform default charset.
      out = new OutputStreamWriter(pout);
   }
   
   public SVGOutputStream()
   {
      out = new CharArrayWriter();
   }


   private void writeD1(int i)
   throws IOException
   {
      // Expects a single digit from 0 to 9.
      out.write((char)('0'+i));
   }



   public void write(char c)
   throws IOException
   {
      out.write(c);
   }

   public void write(char c[])
   throws IOException
   {
      out.write(c);
   }

   public void write(String s)
   throws IOException
   {
      out.write(s);
   }

   /**
    * Black becomes the keyword "black"; any other colour becomes #RRGGBB in upper-case hex and
    * alpha is ignored, e.g. red 200 gives 200>>4 = 12 -> 'C' and 200&15 = 8 -> '8', so "C8".
    */
   public void write(Color c)
   throws IOException
   {
      if(c.equals(Color.black))
      {
         out.write("black");
         return;
      }

      out.write('#');
      int a;
      a = c.getRed();
      out.write(hex(a>>4));
      out.write(hex(a&15));
      a = c.getGreen();
      out.write(hex(a>>4));
      out.write(hex(a&15));
      a = c.getBlue();
      out.write(hex(a>>4));
      out.write(hex(a&15));
   }



   /**
    * Writes n points as "x,y,x,y"; both arrays need at least n entries, and n of 0 writes nothing.
    */
   public void write(int xs[], int ys[], int n)
   throws IOException
   {
      for(int i=0; i<n; i++)
      {
         write(xs[i], ys[i]);
         if(i!=n-1)
            out.write(',');
      }      
   }
   
   

   /**
    * Writes s="x,y,x,y" for a point-list attribute, then a separating space.
    */
   public void write(String s, int xs[], int ys[], int n)
   throws IOException
   {
      out.write(s);
      out.write('=');
      out.write('"');
      write(xs, ys, n);
      out.write('"');
      space();
   }
   
   
   public void write
   (
      String s,
      int x, int y,
      int width, int height,
      int startAngle, int arcAngle,
      boolean isPie
   )
   throws IOException
   {
      out.write(s);
      out.write('=');
      out.write('"');
      write(x, y, width, height, startAngle, arcAngle, isPie);
      out.write('"');
      space();
   }



   public void write(String s1, String s2)
   throws IOException
   {
      out.write(s1);
      out.write('=');
      out.write('"');
      out.write(s2);
      out.write('"');
      space();      
   }
   

   public void write(String s, Color c)
   throws IOException
   {
      out.write(s);
      out.write('=');
      out.write('"');
      write(c);
      out.write('"');
      space();      
   }
   
   
   public void write(String s, int i)
   throws IOException
   {
      out.write(s);
      out.write('=');
      out.write('"');
      writeInt(i);
      out.write('"');
      space();      
   }

   public void write(String s, char c)
   throws IOException
   {
      out.write(s);
      out.write('=');
      out.write('"');
      out.write(c);
      out.write('"');
      space();      
   }

   
   // No space checks
   public void write(int i, int j)
   throws IOException
   {
      // Writes "i,j" through Integer.toString with nothing after it, so callers add any separator
      // themselves.
      out.write(Integer.toString(i));
      out.write(',');
      out.write(Integer.toString(j));      
   }

   /**
    * Maps 0..15 to the char code of '0'..'9' or 'A'..'F'; write(int) then emits that char.
    */
   private final static int hex(int i)
   {
      if(i<10)
         return '0'+i;
      return 'A'+i-10;      
   }




   // Writes an SVG arc path (optionally as a pie slice through the centre)
   public void write
   (
      int x, int y,
      int width, int height,
      int startAngle, int arcAngle,
      boolean isPie
   )
   throws IOException
   {
      // A negative sweep is turned around by moving the start to its other end, e.g. start 30 with
      // sweep -90 becomes start -60 with sweep 90, and normalizing then gives start 300.
      if(arcAngle<0)
      {
         startAngle += arcAngle;
         arcAngle = -arcAngle;
      }

      startAngle = normalized(startAngle);
      // A full turn stays 360, so it is not taken for an empty sweep.
      arcAngle = arcAngle >= 360 ? 360 : normalized(arcAngle);

      // Centre of the bounding box; integer division drops half a pixel on odd sizes.
      int cx = x + width/2;
      int cy = y + height/2;

      // Angles are negated because SVG y grows downward; on a 100x100 box a start of 90 gives
      // startY = -50, a point above the centre.
      double rad = -(startAngle * Math.PI) / 180D;
      // Offsets from the centre are scaled by half the box size and truncated toward zero, so the
      // arc follows the ellipse inscribed in the box.
      int startY = (int)((Math.sin(rad) / 2D) * height);
      int startX = (int)((Math.cos(rad) / 2D) * width);


      rad = -((startAngle + arcAngle) * Math.PI) / 180D;
      int endY = (int)((Math.sin(rad) / 2D) * height);
      int endX = (int)((Math.cos(rad) / 2D) * width);

      // A pie slice starts at the centre and draws a line to the arc start; a plain arc moves
      // straight there.
      if(isPie)
      {
         out.write('M');
         write(cx, cy);
         out.write(" L");
      }
      else
         out.write('M');
         
      write(cx + startX, cy + startY);

      out.write(" A");
      // Radii are half the width and height; the "0" that follows is the x-axis rotation.
      write(width>>1, height>>1);
      space();
      out.write('0');
      space();
      // An arc that ends where it starts draws nothing, so a full turn is two half arcs.
      if(arcAngle == 360)
      {
         // First half arc: flags 0,0, ending at the point opposite the start.
         write(0, 0);
         space();
         write(cx - startX, cy - startY);
         out.write(" A");
         write(width>>1, height>>1);
         out.write(" 0 ");
      }
      // Sweeps above 180 degrees need the large-arc flag, e.g. 270 gives 1 and 90 gives 0; the
      // sweep flag 0 runs in the negative-angle direction, which with the negated angles matches
      // growing angles on screen.
      int largeArc = arcAngle <= 180 ? 0 : 1;
      write(largeArc, 0);
      space();

      write(cx + endX, cy + endY);

      // Closes the pie slice back to the centre.
      if(isPie)
      {
         out.write(" L");
         write(cx, cy);
      }
   }

   /**
    * Expects 0 to 999 and writes three digits, e.g. 105 as "1" then "05".
    */
   private void writeD3(int i)
   throws IOException
   {
      writeD1(i/100);
      writeD2(i%100);
   }

   
   /**
    * Folds any angle into 0..359 by whole turns, e.g. -60 gives 300 and 725 gives 5.
    */
   private final static int normalized(int i)
   {
      for(; i<0; i+=360) { ; }
      for(; i>=360; i-=360) { ; }
      return i;
   }

   public void write(double d, int precision)
   throws IOException
   {
      if(d<0)
      {
         write('-');
         d = -d;
      }
      
      long scale = 1;      
      // scale ends as 10 to the power of precision; precision 0 prints only the integer part.
      for(; precision-->0; scale*=10) {;}  
      // The cast truncates, so digits past the precision are dropped, not rounded.
      long scaled = (long)(d*scale); 
      
      out.write(Long.toString(scaled/scale));
      scaled%=scale;
      // Fraction digits are written most significant first and stop once the remainder is zero, so
      // trailing zeros never appear: 3.14159 at precision 2 gives scaled 314, prints "3", leaves
      // 14, then prints "1" and "4"; 2.5 at precision 2 prints "2.5", not "2.50".
      if(scaled!=0)
      {
         write('.');
         while(scaled!=0 && scale!=0)
         {
            scale/=10;
            write((char)('0'+(scaled/scale)));
            scaled%=scale;
         }
      }
   }

   /**
    * Writes s="j%" followed by a space, for percentage values.
    */
   public void percent(String s, int j)
   throws IOException
   {
      out.write(s);
      out.write('=');
      out.write('"');
      writeInt(j);
      out.write('%');
      out.write('"');

      space();
   }
   
   /**
    * A negative value gets its sign first; values up to 999 go through the digit helpers and
    * larger ones through Integer.toString.
    */
   private void writeInt(int i)
   throws IOException
   {
      if(i<0)
      {
         out.write('-');
         i = -i;
      }

      if(i<=9)
         writeD1(i);
      else if(i<=99)
         writeD2(i);
      else if(i<=999)
         writeD3(i);
      else out.write(Integer.toString(i));      
   }
   
}
