/*
 * Abstract handle for a readable resource, with static factories that choose the concrete locator
 * from the name given.
 */
package com.gp.image.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class IcResourceLocator{	

	abstract public InputStream getInputStream() throws IOException;

	abstract public String getContents() throws IOException;

	abstract public File asFile();
	
	static public IcResourceLocator getInternalResource(String path){
		return new IcUrlResourceLocator(path);
	}
	
	abstract public long length() throws IOException;
	
	static public IcResourceLocator getResource(String name){
		// A name starting with the prefix is looked up on the classpath with the prefix removed;
		// any other name is a file path.
		if(name.startsWith(prefix)){
			return new IcUrlResourceLocator(name.substring(prefix.length()));
		}
	
		return new IcFileResourceLocator(name);
	}

	static public IcResourceLocator getResource(File file){
		return new IcFileResourceLocator(file);
	}
	
	final static String prefix = "/wcis.res";
	
}
