/*
 * Wraps an image server built from these properties. It offers calls to create image descriptions,
 * render charts, fetch image bytes, tags, maps and ids, and pool chart objects. init must run
 * first, since getServer throws until init creates the server, and destroy clears it again. init
 * also copies every loaded property into the JVM system properties. gc is throttled so that,
 * across threads, the server's collection starts at most once per REFRESH interval.
 */
package com.gp.image;

import com.gp.image.server.IcDescription;
import com.gp.image.server.IcImageServer;
import com.gp.image.server.IcProperties;
import com.gp.image.server.cache.IcImage;
import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.ScrollApplet;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;


public class ExServerComponent extends IcProperties {
	private IcImageServer _server = null;
    /**
     * Time of the last collection run; gc replaces this object, and it is also the lock gc takes.
     */
    private Date stamp = new Date();
	public IcImageServer getServer(){
		if (_server == null) throw new RuntimeException("ServerComponent is not initialized");
		return _server;
	}
    public void saveToAs(ChartApplet chart, String path, String type) throws Exception{
		getServer().saveAs(chart,path,type,100,null,null);
	}
	public IcDescription newImageSpec(){
		return new IcDescription(this);
	}
	public void free(IcDescription dds){
		getServer().getImage(dds).free();
	}
	public int getImageCount(){
		return getServer().getImageCount();
	}
	byte [] bget(IcDescription dsc){ return getBytes(iget(dsc));}
	byte [] bget(String id){ return getBytes(iget(id));}
    public void destroy(){
		getServer().destroy();
        _server = null;
	}
	byte [] getImageBytes(ChartApplet chart,String  type) throws Exception{
		return getServer().getImageBytes(chart,type,100,null,null);
	}
	public long getMemorySize(){
		return getServer().getMemorySize();
    }
	public void gc(){
		synchronized (stamp){
			// Within REFRESH milliseconds of the last run the call returns early; the server's own
			// gc runs outside the lock.
			if ((new Date()).getTime() - stamp.getTime() <= REFRESH ) return;
            stamp = new Date();
        }
        getServer().gc();
    }
	protected IcDescription getImageSpec(int width, int height, String xstl, String xcnt, String onClick, String trg){
		IcDescription dsc = new IcDescription(this);
		dsc.width = width;
		dsc.height = height;
		dsc.xstl = xstl;
		dsc.xcnt = xcnt;
		dsc.href = onClick;
		dsc.target = trg;
		return dsc;
	}
	public String getHtmlReport(){
		return getServer().getHTML();
	}
	public void freeChart(ChartApplet applet){
		getServer().pushChart(applet);
	}
	public String getImageID(final IcDescription dds){
		return getServer().getImage(dds).getID();
    }
	public void finalize() throws Throwable {
		destroy();
		super.finalize();
    }
	public String getImageMap(final IcDescription dds){
		return getServer().getImage(dds).getImageMap();
	}

	/**
	 * The image is freed only after its bytes are read successfully, and IO failures are rethrown
	 * as unchecked exceptions.
	 */
	byte[] getBytes(final IcImage img){
		try{
			byte data[] = img.getBytes();
			img.free();
			return data;
		} catch (IOException e) {
			throw new RuntimeException("IOException:"+e.getMessage());
		}
	}

	public void init(){
		super.init();
		// These flags are static, so they affect every chart in the JVM, not only this
		// component's.
		ScrollApplet.bIsServerObject=true;
		ChartApplet.bThrowException = THROWEXCEPTION;
		_server = new IcImageServer(this); 
		// The image directory is checked at startup only when SAVE is 0.
		if (SAVE == 0){
			vdTable.checkImageDirectory();
		}
		if (properties.isEmpty())
			return;

		// Each property is stored as its string form, overwriting any system property with the
		// same key.
		Hashtable props  = System.getProperties();
		for (Enumeration e = properties.keys();e.hasMoreElements();){
			String key = e.nextElement().toString();
            props.put(key,this.properties.get(key).toString());
        }
    }
	IcImage iget(IcDescription dsc){ return getServer().getImage(dsc);}
	IcImage iget(String id){ return getServer().getImage(id);}
	public String getImageTag(IcDescription dsc, String systemID) {
		return getServer().getImage(dsc).getImageTag(systemID);
	}
	public ChartApplet newChart(IcDescription dds){
		return getServer().popChart(dds);
	}
}
