/*
 * Collects encoded output in memory by giving FOutputStream an LByteArrayOutputStream built with
 * 2048 unless another amount is passed. Every method reaches that buffer through the inherited out
 * field.
 */
package com.gp.image.flash3.io;

import java.io.IOException;

public class FByteArrayOutputStream extends FOutputStream{
  
  public int getBufferSize() {
    return ((LByteArrayOutputStream)out).bytes.length;
  }
	
	/**
	 * Only the buffer's count is cleared; pending bits and FOutputStream's own length counter stay
	 * as they were.
	 */
	public void reset() {
		((LByteArrayOutputStream)out).count = 0;
	}	
   
  public FByteArrayOutputStream() {
    this(2048);
  }
  
  public FByteArrayOutputStream(int amt) {
    super(new LByteArrayOutputStream(amt));
  }
  
  public byte[] getContents() {
    return ((LByteArrayOutputStream)out).getContents();
  }
  
  public void copyTo(FOutputStream os) throws IOException {
    ((LByteArrayOutputStream)out).copyTo(os);
  }
   
  public int getPosition() {
    return ((LByteArrayOutputStream)out).count;
  }
  
  public byte[] toByteArray() throws IOException {
    // Pads any pending bits into a final byte before the buffer is committed and copied out.
    flush();
    ((LByteArrayOutputStream)out).commit();
    return ((LByteArrayOutputStream)out).toByteArray();
  }
}
