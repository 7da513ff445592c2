/*
 * Draws one clickable chart area into FGraphics as a button. open starts the button, append fills
 * the hit shape, and close builds the tooltip box and text when a cell is selected and tips are
 * on, places them, then closes the button with or without a link.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.awt.FFillStyle;
import com.gp.image.flash3.awt.FGraphics;
import com.gp.image.flash3.awt.FLineStyle;
import com.gp.image.font.UImageMap;
import com.gp.webcharts3D.ChartApplet;

import java.awt.Point;
import java.awt.Polygon;
import java.io.IOException;
import java.util.StringTokenizer;

public final class FImageMap extends UImageMap
{
	private FGraphics g;
	private 	FFillStyle tag;
	/**
	 * Set from tipStyle: 1 or 0 pass through, any other value becomes -1 and turns off tooltip
	 * text.
	 */
	private	int buttonMode;
	
	private int[] ids;
	
	public void close()
	{
		try{
			g.drawButton();
			
			// The tooltip is drawn only when both a row and a column are set and tipStyle allowed
			// it.
			if(rowIndex != -1 && colIndex != -1 && buttonMode != -1)
			{
				// The shape and text ids are built once per init and reused by later close calls.
				if(ids == null)					
					ids = labelArray == null ? buildText(dValue) : buildText(labelArray);

				for(int i = 0; i < ids.length; i++)
					g.place(ids[i]);					
			}
			
			if(href == null || href.length() == 0)
				g.closeButton();
			else
				g.closeButton(request, target);
		}catch(IOException e) { throw new RuntimeException(e.toString());}

	}

	public void open(String a)
	{
		// IOException from openButton is dropped.
		try {
			g.openButton(buttonMode);
		} catch (IOException e) {
			// ignored
		}
	}

	public FImageMap(String href, String target, ChartApplet ca, FGraphics g)
	{
		super(href, target, ca);
		this.g = g;
		this.tag = FFillStyle.newFillStyle(
			ca.getStyles().tagColor);
		
		buttonMode = (ca.getStyles().tipStyle == 1)
			? 1 :
			(ca.getStyles().tipStyle == 0) 
			? 0 : -1;
		
		postInit(g);
	}
	
	/**
	 * Draws a box padded 4 units left and right and 4 below, then a text block with one line per
	 * title and value, each y step being fSize; it returns the shape and text ids for place.
	 */
	private int[] buildText(double dValue) throws IOException
	{	
		prepare4Text(colIndex, rowIndex, dValue);

		int sidx = g.openShape();
		g.drawRect(x - 4, y, w + 8, h + 4, FLineStyle.Black, tag);
		// The prior text-close setting is saved here and restored after the text is drawn.
		boolean dt = g.doCloseText(false);
		
		int oh = g.openText(FMatrix.NULL);
		
		// The row line is drawn only when rowLabel is non-empty.
		if(rowLabel.length() > 0)
		{
			g.drawString(rowTitle, x, y += fSize);
			
			if(rowLabel != null && rowLabel.length() > 0)
				g.drawString(rowLabel, x + tStop, y);
		}

		g.drawString(colTitle, x, y += fSize);

		if(colLabel != null && colLabel.length() > 0)
			g.drawString(colLabel, x + tStop, y);

		g.drawString(valTitle, x, y += fSize);

		if(value != null && value.length() > 0)
			g.drawString(value, x + tStop, y);
		
		g.doCloseText(dt);	
		return new int[]{sidx, oh};
	}
	
	private int[] buildText(String[] dValue) throws IOException
	{	
		prepare4Text(colIndex, rowIndex, dValue);

		int sidx = g.openShape();
		g.drawRect(x - 4, y, w + 8, h + 4, FLineStyle.Black, tag);
		boolean dt = g.doCloseText(false);
		
		int oh = g.openText(FMatrix.NULL);
		
		for(int i = 0; i < dValue.length; i++)
		{
			y += fSize;

			int tx = x;
			int fc = 0;
			// Lines hold tab-separated columns; each token starts at x plus the widths of the
			// columns before it.
			StringTokenizer st = new StringTokenizer(dValue[i], "\t");
			while(st.hasMoreElements()) {
				String token = st.nextToken();
				g.drawString(token, tx, y);
				tx += widths[fc++];
			}
		}
		
		g.doCloseText(dt);	
		return new int[]{sidx, oh};
	}
	
	public void init(int col, int row, String[] cl)
	{
		super.init(col, row, cl);
		// Clearing ids makes the next close rebuild the tooltip for the new cell.
		ids = null;		
	}
	
	public void append(Point center, int radius)
	{
		// setBounds fills in rx, ry, rw and rh, which are then drawn as the hit area.
		setBounds(center, radius);
		g.fillOval(rx, ry, rw, rh);		
	}	
	public void append(int xp, int yp, int width, int height)
	{
		setBounds(xp, yp, width, height);		
		g.fillRect(rx, ry, rw, rh);		
	}
	public void append(Polygon p)
	{
		setBounds(p);		
		g.fillPolygon(p.xpoints, p.ypoints, p.npoints);		
	}
}
