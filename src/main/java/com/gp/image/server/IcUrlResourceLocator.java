/*
 * Locator for a resource on the classpath, found by its path relative to this class. Each
 * operation opens a new stream, and a missing resource is reported with its prefixed name.
 */
package com.gp.image.server;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class IcUrlResourceLocator extends IcResourceLocator{
	final private String res;
	public String toString(){
		return prefix+res;
	}
	IcUrlResourceLocator(String fl){
		res = fl;
	}
	
	public InputStream getInputStream() throws FileNotFoundException{
		InputStream in = null;
		try{
			in =  getClass().getResourceAsStream(res);
		}catch(Exception e){}
		if(in != null) {
			return in;
		}
		throw new FileNotFoundException(prefix+res);
	}
	public File asFile(){
		throw new RuntimeException(toString()+" does not refer to a file");
	}	
	public String getContents() throws IOException{
		final char[] buf = new char[2048];
		final CharArrayWriter out = new CharArrayWriter();
		// Decodes with the platform default charset.
		final InputStreamReader in = new InputStreamReader(getInputStream());
		int n;
    while((n = in.read(buf)) != -1) out.write(buf,0,n);
    in.close();
		return out.toString();
	}
	public long length() throws IOException{
		final InputStream in = getInputStream();
		int len = 0;
		while(in.read() != -1) len++;
		in.close();
		return len;
	}
}
