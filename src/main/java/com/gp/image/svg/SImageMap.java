/*
 * Writes a chart's clickable hot areas as SVG shapes with no stroke into the graphics' bttn
 * buffer; each can be wrapped in a link and given mouse handlers that show a tooltip group. For
 * each area the caller runs open, one append, then close. open writes the start of the anchor,
 * append writes the shape tag and geometry and records the bounds, and close adds the event
 * attributes, ends the tag and closes the anchor. Tooltips are drawn through the SGraphics while
 * the hot-area tag is still open; this works because they go to the separate text buffer.
 */
package com.gp.image.svg;

import com.gp.image.font.UImageMap;
import com.gp.image.servlet.IcRequestProcessor;
import com.gp.webcharts3D.ChartApplet;

import java.awt.Point;
import java.awt.Polygon;
import java.io.IOException;
import java.util.StringTokenizer;

public final class SImageMap extends UImageMap
{	   
    private SVGOutputStream os;
    private SGraphics		g;
    private SFillStyle		tag;
    private String			showEvent;
    private String			hideEvent;
    private String			textID;
    
    /**
     * The tag is left open so that close can add the event attributes.
     */
    public void append(int x, int y, int w, int h) {
		try {
			this.setBounds(x,y,w,h);
	        os.tagOpen("rect");
	        os.write("x", Math.min(x, x+w));
	        os.write("y", Math.min(y, y+h));
	        os.write("width",  Math.abs(w));
	        os.write("height", Math.abs(h));
	        SLineStyle.NULL.writeTo(os);
	        SFillStyle.EMPTY.writeTo(os);
        }catch(IOException e) {}
    }   
        
    public void append(Point p, int r) {
		try {
			this.setBounds(p,r);
	        os.tagOpen("circle");
	        os.write("cx", p.x);
	        os.write("cy", p.y);
	        os.write("r", r);
	        SLineStyle.NULL.writeTo(os);
	        SFillStyle.EMPTY.writeTo(os);
        }catch(IOException e) {}
    }
    
    public void append(Polygon p) {
		try {
			this.setBounds(p);
	        os.tagOpen("polygon");
	        os.write("points", p.xpoints, p.ypoints, p.npoints);
	        SLineStyle.NULL.writeTo(os);
	        SFillStyle.EMPTY.writeTo(os);
        }catch(IOException e) {}
    }
    public void close() {
		try {
			// Events and a tooltip are added only for a selected cell with tooltips enabled. The
			// tooltip is built here, once append() has set the bounds; a null labelArray means a
			// numeric tooltip built from dValue.
			if(this.rowIndex!=-1 && this.colIndex!=-1 && this.showEvent!=null) {
				this.textID = (labelArray==null) ? buildText(dValue) : buildText(labelArray);
				os.write(this.showEvent, "showTip('" + this.textID + "')");
				os.write(this.hideEvent, "hideTip('" + this.textID + "')");
	
				// With press-style tips, moving off the area also hides the tooltip.
				if(!this.hideEvent.equals("onmouseout"))
					os.write("onmouseout", "hideTip('" + this.textID + "')");
			}
	        os.tagClose();
		    if(href!=null && href.length()!=0)
		        os.write("</a>\n");
        }catch(IOException e) {}
    }
    
    private String buildText(String[] lines) throws IOException {
        this.prepare4Text(this.colIndex,this.rowIndex,lines);
        String id = this.g.openShape();
        // Background box with a 4-pixel margin on the left, right and bottom, outlined in black
        // and filled with the tag colour.
        g.drawRect(this.x-4, this.y, this.w+8,this.h+4, SLineStyle.Black, this.tag);
        for(int i = 0; i < lines.length; i++) {
	        // this.y advances one font size per line, so after the loop it sits at the last
	        // baseline.
	        this.y += this.fSize;
        	int x = this.x;
        	int j = 0;
        	// each line holds tab-separated columns
        	for(StringTokenizer columns = new StringTokenizer(lines[i], "\t"); columns.hasMoreElements(); j++) {
				g.drawString((String)columns.nextElement(), x, this.y);
				// Each column starts at an offset taken from widths, indexed by column number.
				x += widths[j];
			}
        }

        g.closeShape();
        return id;
    }
    private String buildText(double d) throws IOException {
        this.prepare4Text(this.colIndex,this.rowIndex,d);
        String id = this.g.openShape();
        g.drawRect(this.x-4, this.y, this.w+8,this.h+4, SLineStyle.Black, this.tag);
        // The row line is shown only when there is a row label; the column and value lines always
        // follow, with values aligned at tStop.
        if(this.rowLabel.length() > 0) {
        	y += fSize;
        	g.drawString(rowTitle, x, y);
        	g.drawString(rowLabel, x+tStop, y);
        }
        y += fSize;
        g.drawString(colTitle, x, y);
        g.drawString(colLabel, x+tStop, y);
    	y += fSize;
        g.drawString(valTitle, x, y);
        g.drawString(value, x+tStop, y);

        g.closeShape();
        return id;
    }
    public void open(String tagid) {
	    if(href!=null && href.length()!=0) {
	    	try {
	    		os.write("<a ");
	    		// The link target is the request string, not href; href only decides whether a
	    		// link is written.
	    		os.write("xlink:href", IcRequestProcessor.htmlEncode(this.request));
	    		if(target!=null && target.length()!=0)
	    			os.write("target", IcRequestProcessor.htmlEncode(target));
	    		os.write(">\n\t");
	    	}catch(IOException e) {}
    	}
    }
    public SImageMap(String href, String target, ChartApplet applet, SGraphics sgraphics)  {
        super(href,target,applet);
        this.g = sgraphics;
        this.os = sgraphics.bttn;
        this.tag = SFillStyle.newFillStyle(applet.getStyles().tagColor);

		// tipStyle 1 shows the tooltip while the button is held, 0 shows it while hovering, and
		// any other value disables tooltips.
		if(applet.getStyles().tipStyle == 1) {
			this.showEvent = "onmousedown";
			this.hideEvent = "onmouseup";
		}else if(applet.getStyles().tipStyle == 0) {
			this.showEvent = "onmouseover";
			this.hideEvent = "onmouseout";
		}else {
			this.showEvent = null;
			this.hideEvent = null;
		}
        super.bIsReversed = false;
    	super.postInit(sgraphics);
    }
}
