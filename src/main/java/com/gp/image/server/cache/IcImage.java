/*
 * Base for cached chart images: it gives each image a unique guid, and tracks a timestamp and a
 * reference count that decide expiry. It turns the stored image map and accessible text into an
 * HTML fragment. Chart-based subclasses call a constructor, then buildImageMap and buildAccessText
 * with the chart they rendered. getImageTag picks a plugin embed for vector types or an IMG with
 * an optional MAP, and appends an access link when text exists. lock and free change the count
 * under the instance lock, and each lock restamps the age.
 */
package com.gp.image.server.cache;

import com.gp.image.server.IcDescription;
import com.gp.image.server.IcImageServer;
import com.gp.webcharts3D.ChartApplet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public abstract class IcImage {
    public static final String SWF = "SWF";
    public static final String SVG = "SVG";

    public void stamp() {
        stamp = new java.util.Date();
    }

    public String getID() {
	// Turns the guid into a token without dots or slashes for HTML ids, e.g. Images/100000.PNG
	// becomes Images_100000_PNG.
	return guid.replace('.', '_').replace('/', '_');
    }

    public String getAccessHtml() {
	return access;
    }

    public synchronized void lock() {
	// Locking restamps the image, so age counts from the latest use.
	refcount += 1;
	stamp();
    }

    /**
     * Determine if the image is still valid
     */

    public abstract boolean isValid();

    /**
     * htmlTag support for GP-Chart
     */

    private String buildAdobeTag(String prefix) {
	return new StringBuffer()
	    .append("<embed width=\"")
	    .append(width)
	    .append("\" height=\"")
	    .append(height)
	    .append("\" src=\"")
	    .append(getImageSrc(prefix))
	    .append("\" type=\"image/svg-xml\" pluginspage=\"http://www.adobe.com/svg/viewer/install/main.html\"></embed>\n")
	    .toString();
    }

    public synchronized void free() {
	// The count never drops below zero, so extra free calls are ignored.
	if ( refcount > 0 )
	    refcount -= 1;
    }

    public String getImageSrc(String prefix) {
        return new StringBuffer().append(prefix)
	    .append(guid)
	    .toString();
    }
    
    static private long uniqueID = 100000L;

    // Parallel requests create images at once, so each number is taken under the class lock.
    private static synchronized long nextID() {
	return uniqueID++;
    }

    public  final String type;
    public  final int width;
    public  final int height;
    public  String guid;
    private String  imap;
    public  final long MAXTIMEOUT;
    public  final long MINTIMEOUT;
    private String  access;

    /**
     * The chart constructor overwrites this from the description; the static constructor leaves it
     * true.
     */
    public boolean no_cache = true;

    /**
     * Constructor for a GP based chart
     */

    IcImage(IcImageServer server, IcDescription description) {
        MAXTIMEOUT = server.properties.MAXTIMEOUT;
        MINTIMEOUT = server.properties.MINTIMEOUT;

	type = description.type;
	no_cache = description.no_cache;

        width  = description.width;
        height = description.height;

        String suffix = Long.toString(nextID());

        // guid doubles as the relative source path; e.g. type PNG with id 100001 gives
        // Images/100001.PNG.
        guid = new StringBuffer(32).append("Images").append('/').append(suffix).append('.').append(description.type).toString();
        stamp();
    }

    /**
     * Constructor for a static chart
     */

    IcImage(IcImageServer server, String imageType, int imageWidth, int imageHeight) {
        type    = imageType;
        width   = imageWidth;
        height  = imageHeight;

	// Static images use fixed timeouts instead of the server's: once unlocked they expire as soon
	// as any time has passed, and while locked they last five seconds.
	MINTIMEOUT = 0L;
	MAXTIMEOUT = 5000L;

        String suffix = Long.toString(nextID());

	guid = new StringBuffer()
	    .append("Images")
	    .append('/')
	    .append(suffix)
	    .append('.')
	    .append(imageType)
	    .toString();

	// No chart exists here, so the map is empty and buildImageTag emits a bare IMG.
	imap = "";

        stamp();
    }

    private String buildFlashTag(String prefix) {
	StringBuffer answer = new StringBuffer()
	    .append("<OBJECT classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\"\n")
	    .append(" codebase=\"http://active.macromedia.com/flash2/cabs/swflash.cab#version=4,0,2,0\"\n")
	    .append(" ID=").append(getID())
	    .append(" name=").append(getID())
	    .append(" WIDTH=").append(width)
	    .append(" HEIGHT=").append(height).append(">\n")

	    .append("\t<PARAM NAME=movie VALUE=\"")
	    .append(getImageSrc(prefix))
	    .append("\">\n")

	    .append("\t<PARAM NAME=quality VALUE=high>\n")
	    .append("\t<PARAM NAME=bgcolor VALUE=#FFFFFF>")

	    .append("\n")
	    .append("<EMBED src=\"")
	    .append(getImageSrc(prefix))
	    .append("\"\n")

	    .append("\t\tquality=high bgcolor=#FFFFFF WIDTH=")
	    .append(width)
	    .append(" HEIGHT=")
	    .append(height)
	    .append(" TYPE=\"application/x-shockwave-flash\"\n")

	    .append(" PLUGINSPAGE=")
	    .append("\"http://www.macromedia.com/shockwave/download/index.cgi?P1_Prod_Version=ShockwaveFlash\">\n")
	    
	    .append("</EMBED>\n")
	    .append("</OBJECT>\n");
	
	return answer.toString();
    }

    private java.util.Date stamp;
    private int refcount;

    public void destroy() { }

    /**
     * The age of the object in millis
     */

    public long age() {
        // Milliseconds since the latest stamp, set at construction or by lock.
        return new java.util.Date().getTime() - stamp.getTime();
    }

    public abstract boolean isFileImage();

    /**
     * When the image was stamped
     */

    public java.util.Date when() {
        return stamp;
    }

    /**
     * When I belive that the map has expired or aged enough such
     * that it needs to be flushed.
     */

    public boolean expired() {
        // Locked images live until MAXTIMEOUT and unlocked ones until MINTIMEOUT; e.g. with
        // MINTIMEOUT 1000, an unlocked image aged 1500 ms is expired, while a locked one of the
        // same age is kept if MAXTIMEOUT is larger.
        long lage = age();

	if ( refcount() > 0 ) {
	    // Still in use.
	    if ( lage > MAXTIMEOUT )
		return true;

	    return false;
	}

	// Still of use but not being actively used.
	if ( lage > MINTIMEOUT )
	    return true;

	return false;
    }

    /**
     * Cached images have a lock on them
     */

    public int refcount() {
	return refcount;
    }

    void buildImageMap(ChartApplet chart, IcDescription description) {
	// Vector formats get no client-side map; raster types ask the chart for one only when it has a
	// diagram and the href needs a map.
	if ( type.equalsIgnoreCase(SWF)|| type.equalsIgnoreCase(SVG) )
	    imap = new String();
	else
	    imap = chart.getDiagram() != null ?
		(chart.needsImageMap(description.href) ? chart.getImageMap(description.href, description.target) : new String()) :
		new String();
    }

    private String buildImageTag(String prefix) {
	StringBuffer buffer = new StringBuffer(imap.length() + 128);

	// The MAP block and the usemap attribute are added only together, both keyed by getID plus
	// _map.
	if ( imap.length() > 0 )
	    buffer.append("<MAP name=")
		.append(getID())
		.append("_map>\n")
		.append(imap)
		.append("</MAP>\n");

	buffer.append("<IMG SRC=\"")
	    .append(getImageSrc(prefix))
	    .append("\" id=")
	    .append(getID())
	    .append(" name=")
	    .append(getID())
	    .append(imap.length() > 0 ? new StringBuffer().append(" usemap=\"#").append(getID())
				.append("_map\" border=0").toString() : "")
	    .append(">\n");

	return buffer.toString();
    }

    public abstract byte[] getBytes() throws IOException;

    /**
     * The image map.
     */

    public String getImageMap() {
	return imap;
    }

    /**
     * The image bytes.
     */

    public abstract InputStream getByteStream();

    public abstract long length();

    public String getImageTag(String prefix) {
	// SWF and SVG are matched case-insensitively; any other type falls back to an IMG tag.
	String result = type.equalsIgnoreCase(SWF) ? buildFlashTag(prefix) : (type.equalsIgnoreCase(SVG) ? buildAdobeTag(prefix) : buildImageTag(prefix));

	// access stays null unless the description asked for html, so the D link appears only when
	// buildAccessText stored text.
	if(access != null) {
	    StringBuffer buffer = new StringBuffer(result);
	    
	    buffer.append("<A href='javascript:window.open().document.write(\"")
		.append(access)
		.append("\")'>D</a>\n");

	    result = buffer.toString();
	}
	return result;
    }
    
    void buildAccessText(ChartApplet chart, IcDescription description) {
	if(description.html) {
	    access = chart.getHtmlDescription(description.href);
	} else {
	    access = null;
	}
    }
}
