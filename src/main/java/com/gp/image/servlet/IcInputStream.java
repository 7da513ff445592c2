/*
 * Reads lines and byte blocks from a socket, or from a request line built in memory from a URI,
 * counting bytes into the class-wide bytes_received under a class lock. The last field keeps the
 * previous line's terminator, so a CR followed by LF ends one line, not two.
 */
package com.gp.image.servlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class IcInputStream {
   final private InputStream is;
   private int last = 0;
   public static long bytes_received = 0;

   public IcInputStream(Socket connection) throws IOException {
    is = connection.getInputStream();
   }

   public void close() throws java.io.IOException {
    is.close();
   }

   public IcInputStream(String uri) {
      String path = "HTTP " + uri + " HTTP/1.0\n\n";
      is = new ByteArrayInputStream(path.getBytes());
   }
        
   public String getString() throws IOException {
     StringBuffer buffer = new StringBuffer();
     int c = getByte();
     // After a line ended in CR, a leading LF belongs to that ending and is skipped.
     if(last == '\r' && c == '\n') {
       c = getByte();
     }

     while(c != -1 && c != '\n' && c != '\r') { 
       buffer.append((char)c);     
       c = getByte();
     }
     last = c;
     return buffer.toString();
   }

  private int getByte() throws IOException {
     int c = is.read();
     synchronized(IcInputStream.class) { ++bytes_received; }
     return c;     
  }

  public int getBytes(byte[] buffer) throws IOException {
     int c = getByte();

     if(last == '\r' && c == '\n') {
       c = getByte();
     }
     // Clearing last stops a later getString from swallowing an LF that follows binary data.
     last = 0;
    
     if(c == -1) {
      return 0;
     } else {     
      buffer[0] = (byte)c;     
      int read = is.read(buffer, 1, buffer.length - 1);
      // end of stream after the first byte still leaves that byte in the buffer
      int count = (read < 0 ? 0 : read) + 1;
      synchronized(IcInputStream.class) { bytes_received += count; }
      return count;
     }
  }

    public String getStrings() throws IOException {
     final StringBuffer strings = new StringBuffer();
     String s = null;
  
     // Stops at the first blank line or at end of stream, which also yields an empty string.
     while ((s=getString()) != null && s.length() != 0) {
       strings.append(s).append('\n');
     }
     return strings.toString();
    }
   
}
