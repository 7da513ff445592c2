/*
 * Builds the chart image server from one properties object and routes rendering requests through a
 * shared resource manager and image cache. The constructor sets up the resource manager, then the
 * cache, then the three rendering devices with one shared font archive. It then makes and discards
 * one image, and borrows a pooled chart to copy its default encoding into the properties. newImage
 * picks a file-backed or memory-backed image and serializes creation when MAXCHARTS is not
 * positive. The byte-producing methods lock a builder for a type and ratio and free it in a
 * finally block; register stores a license key into a text file under the server root.
 */
package com.gp.image.server;

import com.gp.image.flash3.LDevice;
import com.gp.image.flash3.api.FArchive;
import com.gp.image.image.BDevice;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.server.cache.IcDramImage;
import com.gp.image.server.cache.IcFileImage;
import com.gp.image.server.cache.IcImage;
import com.gp.image.server.cache.IcStaticImage;
import com.gp.image.svg.SDevice;
import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.ScrollApplet;
import com.gp.webcharts3D.xml.ExXmlDocument;
import com.gp.webcharts3D.xml.ExXmlElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

public class IcImageServer {

  public final IcProperties   properties;
  public final IcImageCache   cache;
  public final IcResourceManager rm;

  
  
  /**
   * The builder locked for type is always given back in the finally block, even when saving throws.
   */
  public void saveAs(ChartApplet chart, String name, String type, int ratio, String href, String target) {
	  ImChartBuilder builder = rm.lockBuilder(type, ratio); 
	  try {
		  builder.saveAs(chart, name, href, target);
	  }
	  finally{
		  rm.freeBuilder(builder);
	  }
  }
  public int getFreeResourceCount(String type){ return rm.getFreeResourceCount(type); }
  
  public IcImageServer(IcProperties properties) {
    this.properties = properties;
    rm = new IcResourceManager(properties);
    // The cache receives this server, so the resource manager it may reach through it is already
    // assigned here.
    cache = new IcImageCache(this);
    FArchive fnt = new FArchive(properties);
    LDevice.init( fnt );
    SDevice.init( fnt );
    BDevice.init( fnt );
    
    // Goes through newImage, so a zero or negative default width or height yields the
    // invalid-argument message image rather than a rendered chart.
    this.newImage(new IcDescription(properties)).destroy(); // initialize chart
    
		// The chart is borrowed only to read its default encoding and is pushed back right away,
		// so the pool's free count is unchanged afterwards.
		ChartApplet chart = rm.charts.pop(new IcDescription(properties));
		properties.encoding = chart.getDefaultEncoding();
		rm.charts.push(chart);    
  }
  public int getImageCount(){ return cache.getImageCount(); }

  public ChartApplet popChart(IcDescription desc){ return rm.charts.pop(desc); }
  public void pushChart(ChartApplet chart){ rm.charts.push(chart); }
  
  
  public void destroy() { cache.destroy(); }
  public byte[] getImageBytes(ChartApplet chart, String type, int ratio, String href, String target) {
		// Same lock/free pairing as saveAs; ratio is passed to the builder pool unchanged.
		ImChartBuilder builder = rm.lockBuilder(type, ratio); // lock builder
		try {
			return builder.getBytes(chart, href, target);
		}
		finally{
			rm.freeBuilder(builder);
		}
   }
  
  /**
   * Serialized on the server, and always at a ratio of 100 percent.
   */
  public synchronized byte[] getMessage(int width, int height, String[] msg, String type) {
		ImChartBuilder builder = rm.lockBuilder(type, 100); // lock builder
		try {
			return builder.getMessage(width, height, msg);
		}
		finally{
			rm.freeBuilder(builder);
		}
  }
  /**
   * Non-positive sizes never reach image creation. When MAXCHARTS is 0 or negative, creation runs
   * under this server's monitor, the same lock held by getMessage and getHTML; otherwise callers
   * are not serialized here.
   */
  public IcImage newImage(IcDescription desc) {
    if( desc.width <=0 || desc.height <=0 ){
      return cache.msggroup.imageInvalidArgument( desc.type );
    }
    else if(properties.MAXCHARTS > 0){
      return newImageOrError(desc);
    }
    else synchronized(this){
      return newImageOrError(desc);
    }
  }
  private  IcImage createImage(IcDescription desc) throws ClassNotFoundException { // may throw exception
    // Only SAVE equal to IcProperties.File (0) gives a file image; every other value, Memory
    // included, gives a memory image.
    if( this.properties.SAVE == IcProperties.File ){
      return new IcFileImage(this, desc);
    }
    else{ // memory
      return new IcDramImage(this, desc);
    }
  }
  /**
   * With THROWEXCEPTION on, any creation failure reaches the caller; with it off, exceptions other
   * than ClassNotFoundException become a static image holding the exception, drawn in the default
   * TYPE. ClassNotFoundException is rethrown as a RuntimeException without its cause in both
   * branches.
   */
  private IcImage newImageOrError(IcDescription desc)
  {
    if(properties.THROWEXCEPTION){
      try{
        return createImage(desc);
      }
      catch(ClassNotFoundException e){
        throw new RuntimeException("ClassNotFoundException ");
      }
    }
  	else
  	{
  		try{
  			return createImage(desc);
  		}
  		catch(ClassNotFoundException e){
  			throw new RuntimeException("ClassNotFoundException ");
  		}
  		catch(Exception e){ // must catch Exception not Throwabe
  			return new IcStaticImage(this, e, properties.TYPE);
  		}
  	}
  }
  public int  getTotalImages(){ return rm.images.getTotalCount(); }
  public int  getFreeImages(){  return rm.images.getFreeCount(); }
  /**
   * The cache is swept first, then resources with an idle limit of 15*60*1000 = 900000 ms, fifteen
   * minutes.
   */
  public void gc(){ cache.gc();  rm.gc(15*60*1000);  }

  
  public long getMemorySize(){    return cache.getMemorySize(); }
  public Enumeration getResourceTypes(){ return rm.getResourceTypes(); }
  public synchronized String getHTML(){ return cache.getHTML(); }
  
  
  /**
   * Wall-clock milliseconds for creating and destroying one image, so destroy time is included.
   */
  public long profile(IcDescription desc){
    long start = new Date().getTime();
    newImage(desc).destroy();
    return new Date().getTime() - start;
  }
  public int getTotalCharts(){ return rm.charts.getTotalCount(); }
  public int getFreeCharts(){ return rm.charts.getFreeCount(); }
  public IcImage getImage(String name){  return cache.getImage(name); }
  public IcImage getImage(IcDescription desc){ return cache.getImage(this, desc); }
  
  /**
   * The license is set on the shared static chart settings before the check, so it stays set even
   * when the method returns false. On success the file's opening tag is rebuilt with a license
   * attribute and the rest of the file is copied as is, e.g. "<xml a='1'>body" becomes "<xml a='1'
   * license='K'>body" (attribute order follows the parsed element).
   */
  public boolean register(String license) 
  	throws IOException 
  {
  	ScrollApplet.charts.license = license;
  	
  	if( !ScrollApplet.charts.checkLicenseKey() )
  	{
  		return false;
  	}
  	
  	String f = properties.vdTable.getServerRoot();
  	File file = new File(f, "webcharts.txt");
  	BufferedReader reader = new BufferedReader(new FileReader(file));
  	
  	StringBuffer temp = new StringBuffer();
  	int c;
  	
  	// Reads up to, but not including, the first '>' so that appending "/>" makes a self-closed
  	// element the XML parser can read on its own.
  	while( (c=reader.read()) != -1 ){
  		if(c=='>') break;
  		temp.append((char)c);
  	}
  	
  	// No '>' in the file: nothing is parsed or written.
  	if(c==-1) return false;
  	temp.append("/>");
  	
  	ExXmlElement root = new ExXmlDocument(temp.toString()).getRoot();
  	root.setAttribute("license", license);
  	
  	temp.setLength(0);
  	// The rebuilt tag name is always "xml", whatever name the file's first tag had.
  	temp.append("<xml");
  	
  	for(Enumeration e = root.getAttributes().elements(); e.hasMoreElements();){
  		String k = e.nextElement().toString();
  		String v = root.getAttribute(k);
  		temp.append(' ').append(k).append("='").append(v).append("'");
  	}
  	temp.append('>');
  	
  	// The reader is still positioned right after the first '>', so this copies the remainder of
  	// the file verbatim.
  	while( (c=reader.read()) != -1 ){ temp.append((char)c); }
  	
  	reader.close();
  	
  	FileWriter writer = new FileWriter(file);
  	writer.write(temp.toString());
  	writer.close();
  	
  	return true;
  }
}
