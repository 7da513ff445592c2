/*
 * Pools chart image builders per output format and hands out images from a shared image pool. The
 * constructor maps format names (PNG, GIF, JPG, WBMP, SWF, SVG) to builder classes. lockBuilder
 * picks a builder for a format: it pops an idle one from that class's stack or builds a new one by
 * reflection, then sets its image type and scale. freeBuilder pushes it back onto the stack for
 * its class. gc passes an idle interval to the image pool and to every builder stack. The stacks
 * are only read or changed while holding the lock on resources.
 */
package com.gp.image.server;

import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.plugins.ImGIFBuilder;
import com.gp.image.plugins.ImJPGBuilder;
import com.gp.image.plugins.ImPNGBuilder;
import com.gp.image.plugins.ImSVGBuilder;
import com.gp.image.plugins.ImSWFBuilder;
import com.gp.image.plugins.ImWBMPBuilder;
import com.gp.image.server.util.IcStack;

import java.awt.Image;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;

public class IcResourceManager{
	//////////////////////////////////////////////////////////
	public ImChartBuilder newBuilder(String type){
		// Format keys are stored in upper case, so "png" and "PNG" both find ImPNGBuilder.
		final Class cl = (Class)classes.get(type.toUpperCase());		
		if(cl == null) return null;
		try{
			// Each builder class needs a public constructor that takes this manager as its only
			// argument.
			return (ImChartBuilder)cl
				.getConstructor(IcResourceManager.class)
					.newInstance(this);
		}
		catch (InstantiationException e) { throw new RuntimeException(e.getMessage());}
    catch (NoSuchMethodException e) { throw new RuntimeException("NoSuchMethod: "+e.getMessage()); }
		catch (IllegalAccessException e) { throw new RuntimeException("IllegalAccess:"+e.getMessage()); }
		catch (InvocationTargetException e) { 
			// Unwraps the exception thrown inside the builder constructor so its own message or
			// description is what gets rethrown.
			if(e.getTargetException() instanceof RuntimeException){
				throw new RuntimeException(e.getTargetException().getMessage());
			}
			throw new RuntimeException(e.getTargetException().toString());
		}
	}

	private ImChartBuilder getResource(String type){
		// A null or empty format defaults to PNG.
		if(type == null || type.length() == 0) type = "PNG";
		// findBuilder throws for an unknown format, so the reflective constructor is reached only
		// for formats in classes.
		final ImChartBuilder p = findBuilder(type);
		if(p != null) return p;		
		return newBuilder(type);
	}
	//////////////////////////////////////////////////////////
	public Enumeration getResourceTypes(){
		return resources.keys();
	}
	//////////////////////////////////////////////////////////
	
		public int getFreeResourceCount(String type){
			// Stacks in resources are keyed by builder class name, not by format name.
			if(!resources.containsKey(type)) return 0;
			return ((IcStack)resources.get(type)).size();
		}

		public Image getImage(int w, int h){
			return images.get(w,h);
		}

	//////////////////////////////////////////////////////////
		public ImChartBuilder lockBuilder(String type, int ratio){
			final ImChartBuilder p = getResource(type);
			p.setImageType(type);
			p.setScaleRatio(ratio);
			return p;
		}
///////////////////////////////////////////////////////////////////
	public void putImage(Image i) {
		images.put(i);		
	}
///////////////////////////////////////////////////////////////////
	public void freeBuilder(ImChartBuilder b) {
		// Uses the class-name key that findBuilder uses, so a returned PNG builder goes back onto
		// the ImPNGBuilder stack.
		final String nm = b.getClass().getName();		
		synchronized(resources){
			check(nm);
			((IcStack)resources.get(nm)).push(b);
		}
	}

	public IcResourceManager(IcProperties props){
		// The image implementation depends on whether props.RENDERING equals 1.
		images = new IcImagePool(this, IcImageImpl.newImpl( props.RENDERING == 1));
		charts = new IcChartPool(this, props.vdTable.getServerRoot(), 
																 props.MAXCHARTS);
		classes.put("PNG", ImPNGBuilder.class);
		classes.put("GIF", ImGIFBuilder.class);
		classes.put("JPG", ImJPGBuilder.class);
		classes.put("WBMP",ImWBMPBuilder.class);
		classes.put("SWF", ImSWFBuilder.class);
		classes.put("SVG", ImSVGBuilder.class);
	}

	////////////////////////////////////////////////////////////////
	public void gc(long ivl){
		images.gc(ivl);
		synchronized(resources){
			final Enumeration e = resources.elements();
			while(e.hasMoreElements()){
				((IcStack)e.nextElement()).gc(ivl);
			}
		}
	}


	private void check(String key){
		// Creates the stack for a key the first time it is needed; callers already hold the
		// resources lock.
		if(resources.containsKey(key)) return;
		resources.put(key, new IcStack());		
	}
	////////////////////////////////////////////////////////////////
	private ImChartBuilder findBuilder(String imageType){
		final Class cl = (Class)classes.get(imageType.toUpperCase());
		if(cl == null) throw new RuntimeException("Unsupported type: "+imageType);
		ImChartBuilder ret = null;
		final String key = cl.getName();
		synchronized(resources){
			check(key);			
			final IcStack stack = (IcStack)resources.get(key);			
			// The pop happens under the lock, so each idle builder goes to only one caller.
			ret =  (ImChartBuilder)(stack.isEmpty() ? null: stack.pop());
			return ret;
		}
	}
	final IcImagePool images;
/////////////////////////////////////////////////////////////////
	final Hashtable classes = new Hashtable();

	final IcChartPool charts;

	final Hashtable resources = new Hashtable();
}
