package com.gp.image.font;

/**
 * A marker interface for a virtual output stream.
 **/
public interface UOutputStreamInterface {

}
