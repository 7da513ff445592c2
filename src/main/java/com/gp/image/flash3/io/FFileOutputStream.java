/*
 * Writes encoded output to a named file. On close it reopens the file and patches the total file
 * length into bytes 4 to 7, low byte first.
 */
package com.gp.image.flash3.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FFileOutputStream extends FOutputStream {
	private String filename = null;
	
	public void close() throws IOException {
		flush();
    this.out.flush();
    this.out.close();
    // The length is only known after every byte is written; writeHead puts its fileLength value at
    // this same offset.
    RandomAccessFile raf = new RandomAccessFile(filename, "rw");
    int len = (int)raf.length();
    raf.seek(4);
    raf.write((len    ) & 0xFF);
	    raf.write((len>> 8) & 0xFF);
	    raf.write((len>>16) & 0xFF);
	    raf.write((len>>24) & 0xFF);
	  	raf.close();
    }
    
  public FFileOutputStream(String filename) throws IOException {
    super(new FileOutputStream(filename));
    this.filename = filename;
  }
  
}
