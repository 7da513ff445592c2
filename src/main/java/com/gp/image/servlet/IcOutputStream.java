/*
 * Writes strings, bytes and whole input streams to a socket or any output stream, adding each
 * write's size to the class-wide bytes_sent under a class lock.
 */
package com.gp.image.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class IcOutputStream {
    final private OutputStream os;
    public boolean bTrace = false;
    public static long bytes_sent = 0;
    
    public void close() throws java.io.IOException {
     os.close();
    }
    
    public final void putTraceString(String s)
      throws java.io.IOException {
        putString(s);
	
	// Echoed to standard output only after the write succeeds and only while bTrace is set.
	if(bTrace) System.out.println(s);
    }

    public IcOutputStream(OutputStream os) {
        this.os = os;
    }

    public IcOutputStream(Socket connection) throws IOException {
        os = connection.getOutputStream();
    }

    public final void putString(final String s) throws IOException {
        // Bytes use the platform default charset, and the line ends with a single LF, no CR.
        putBytes(s.getBytes());
        putByte('\n');
    }

    public final void putByte(int i) throws IOException {
        os.write(i);
	synchronized(IcOutputStream.class) { ++bytes_sent; }
    }

    public final void putBytes(byte[] buffer, int start, int length)
      throws IOException {
        os.write(buffer, start, length);
	synchronized(IcOutputStream.class) { bytes_sent += length; }
    }

    public final void putBytes(byte[] buffer) throws IOException {
     putBytes(buffer, 0, buffer.length);
    }
    
    public final void putBytes(String bytes) throws IOException {
     putBytes(bytes.getBytes());
    }

    public final void flush() throws IOException {
     os.flush();
    }
    
    public final void putByteStream(InputStream is) throws IOException {
        byte[] buffer = new byte[2048];
       /**
        * Write the buffer to output stream
        */
       int i;
       try {
        // Copies in 2048-byte chunks until end of stream; the input is closed even if a write
        // fails, while the output stays open for further writes.
        while((i = is.read(buffer)) != -1) {
         if(i > 0) 
          putBytes(buffer, 0, i);
        }
       } finally {
        is.close();
       }
    }

   
}
