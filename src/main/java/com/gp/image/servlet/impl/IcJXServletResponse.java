package com.gp.image.servlet.impl;

import com.gp.image.servlet.IcOutputStream;
import com.gp.image.servlet.IcServletResponse;

import java.io.IOException;

import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public final
class IcJXServletResponse extends IcServletResponse {
  private final HttpServletResponse response;

  public IcJXServletResponse(HttpServletResponse response) {
    this.response = response;
  }

  public void setContentType(String str) {
    ((ServletResponse)response).setContentType(str);
  }

  /**
   * Sets the content-type for this response.
   *
   * @param str content type
   *
   */

  public void setContentLength(int s) {
    ((ServletResponse)response).setContentLength(s);
  }

  /**
   * Sets the content-length for this response.
   *
   * @param s content length
   *
   */

  public IcOutputStream getOutputStream() throws IOException {
    return new IcOutputStream(((ServletResponse)response).getOutputStream());
  }

 /**
   * Returns the output stream for this response.
   *
   * @returns
   *
   */

  public void setStatus(int stat, String status_str) {
    response.setStatus(stat);
  }

/**
   * Sets the status for this response.
   *
   * @param stat status code
   * @param status_str status message
   *
   */

  public void setCookie(String key, String value) {
    response.addCookie(new Cookie(key,value));
  }

  public void setHeader(String name, String value) {
    response.setHeader(name,value);
  }

  public void metaeqiv(String str) throws IOException {
    response.sendRedirect(str);
  }

}
