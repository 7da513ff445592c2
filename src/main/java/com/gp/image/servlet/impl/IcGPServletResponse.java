package com.gp.image.servlet.impl;

import com.gp.image.servlet.IcOutputStream;
import com.gp.image.servlet.IcServletResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

public final
class IcGPServletResponse extends IcServletResponse {

/**
   * Sets the content-length for this response.
   *
   * @param s content length
   *
   */

  public void setContentLength(int s) {
    this.len = s;
  }

  private String HTTP;

  public final void metaeqiv(String url) throws IOException {
    send("text/html","<META HTTP-EQUIV=\"REFRESH\" CONTENT=\"0; URL="+url+"\">");
  }

  /**
   * Sets the meta information to tell the client to go somewhere else.
   *
   * @param url
   *
   */

  private final Vector headers = new Vector();
  private final Vector cookies = new Vector();
  private final IcOutputStream os;

  public void setHeader(String name, String value) {
     headers.addElement(name+": "+value);
  }

  /**
   * Sets the header with the specified information
   *
   * @param name
   * @param value
   *
   */

  private String mime = null;
  private int len = -1;
  private boolean headers_written = false;
  private int code = 200;
  private String message = "OK";

  public void setCookie(String key, String value) {
    cookies.addElement(URLEncoder.encode(key)+"="+URLEncoder.encode(value));
  }

  /**
   * Set a cookie in the response header.
   *
   * @param key
   * @param value
   *
   */

  public IcOutputStream getOutputStream() throws IOException {
    if(!headers_written) {
      synchronized(this) {
        StringBuffer sb = new StringBuffer();
        sb.append(HTTP).append(' ').append(code).append(' ').append(message).append('\n');
        sb.append("Server: WebCharts IS").append('\n');
        sb.append("Date: ").append(getGMTDate()).append('\n');
        if(len!=-1)
          sb.append("Content-length: ").append(len).append('\n');
        if(mime!=null)
          sb.append("Content-type: ").append(mime).append('\n');
        Enumeration e = headers.elements();
        while(e.hasMoreElements())
          sb.append(e.nextElement()).append('\n');
        e = cookies.elements();
        while(e.hasMoreElements())
          sb.append("Set-Cookie: ").append(e.nextElement()).append('\n');
        os.putTraceString(sb.toString());
        headers_written = true;
      }
    }
    return os;
  }

  /**
   * Returns the output stream for this response, writing the headers first.
   *
   * @returns
   *
   */

  public void setContentType(String s) {
    mime = s;
  }

  /**
   * Sets the content-type for this response.
   *
   * @param s content type
   *
   */

  public void setStatus(int stat, String status_str) {
    this.code = stat;
    this.message = status_str;
 }

  /**
   * Sets the status for this response.
   *
   * @param stat status code
   * @param status_str status message
   *
   */

  public IcGPServletResponse(IcOutputStream os, String HTTP) {
    this.os = os;
    this.HTTP = HTTP;
  }

}
