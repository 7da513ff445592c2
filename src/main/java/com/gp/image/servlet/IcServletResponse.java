package com.gp.image.servlet;

import com.gp.image.server.IcResourceLocator;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract
class IcServletResponse {

  public abstract void setHeader(String name, String value);

  /**
   * Sets the header with the specified information
   *
   * @param name
   * @param value
   *
   */

  public void setExpires() {
    setHeader("Expires",getGMTDate());
    setHeader("Cache-Control","no-cache");
  }

  /**
   * Set the Expires: header to NOW.
   *
   */

  public abstract IcOutputStream getOutputStream() throws java.io.IOException;

  /**
   * Returns the output stream for this response.
   * Any class that extends this method will need to provide this property.
   *
   * @returns
   *
   */

  public abstract void setCookie(String key, String value);

  /**
   * Set a cookie in the response header.
   *
   * Any class that extends this method will need to provide this property.
   *
   * @param key
   * @param value
   *
   */

  public abstract void setStatus(int stat, String status_str);

  /**
   * Sets the status for this response.
   * Any class that extends this method will need to provide this property.
   *
   * @param stat status code
   * @param status_str status message
   *
   */

  public abstract void setContentType(String s);

  /**
   * Sets the content-type for this response.
   * Any class that extends this method will need to provide this property.
   *
   * @param s content type
   *
   */

  public abstract void setContentLength(int s);

  /**
   * Sets the content-length for this response.
   * Any class that extends this method will need to provide this property.
   *
   * @param s content length
   *
   */

  public static String getGMTDate() {
    SimpleDateFormat date_format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz",Locale.US);
    date_format.setTimeZone(TimeZone.getTimeZone("GMT"));
    String date = date_format.format(new Date());
    if(date.indexOf("+00:00")==date.length()-6)
      date = date.substring(0,date.length()-6);
    return date;
  }

  /**
   * Returns a GMT date string for placing in the header
   *
   * @returns
   *
   */

  public void send(String ctype, String str) throws IOException {
    setContentType(ctype);
    byte bytes[] = str.getBytes();
    setContentLength(bytes.length);
    this.getOutputStream().putBytes(bytes);
  }

  /**
   * Sends a string as response
   *
   * @param mimetype
   * @param string
   *
   */

  public void send(String ctype, byte s[]) throws IOException {
    setContentType(ctype);
    setContentLength(s.length);
    this.getOutputStream().putBytes(s);
  }

  /**
   * Sends a byte array as response
   *
   * @param mimetype
   * @param bytearray
   *
   */

  public final void send(String ctype, long size, InputStream in) throws IOException {
    setContentType(ctype);
    setContentLength((int)size);
    this.getOutputStream().putByteStream(in);
  }

  /**
   * Sends an input stream
   *
   * @param mimetype
   * @param inputstream
   *
   */

  public void send(String ctype, IcResourceLocator rloc) throws IOException {
    send(ctype,rloc.length(),rloc.getInputStream());
  }

  /**
   * Sends a resource
   *
   * @param mimetype
   * @param resourcelocator
   *
   */

  public abstract void metaeqiv(String url) throws IOException;

  /**
   * Sends a RESPONSE that will redirect client to URL
   * Any class that extends this method will need to provide this property.
   *
   * @param URL
   *
   */

}
