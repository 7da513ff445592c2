package com.gp.image.servlet;

import com.gp.image.server.IcDescription;
import com.gp.image.server.IcProperties;
import com.gp.image.server.IcQueryString;
import com.gp.image.server.IcResourceLocator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;

public abstract
class IcServletRequest {

  public abstract String get(String s);
  public abstract String getImageRef(IcProperties prop);

  public abstract IcQueryString getQueryString();

  /**
   * Returns the query string associated with this request.
   * Any class that extends this method will need to provide this property.
   *
   * @returns
   *
   */

  public abstract String getHeader(String s);

  /**
   * Returns the header associated with this name.
   * Any class that extends this method will need to provide this property.
   *
   * @returns
   *
   */

  public abstract Enumeration keys();

  /**
   * Get an enumeration of all the query keys.
   * Any class that extends this method will need to provide this property.
   *
   * @returns
   *
   */

  public abstract String getPathInfo();

/**
   * Returns the path info for this request.
   * Any class that extends this method will need to provide this property.
   *
   * @returns
   *
   */

  public String asFormFields() {
    StringBuffer sb = new StringBuffer();
    Enumeration e = keys();
    while(e.hasMoreElements()) {
      String key = e.nextElement().toString();
      if(!key.equalsIgnoreCase("WCISPASSQADF")) {
        sb.append("<INPUT type=\"hidden\" name=\"");
        sb.append(escapeAttribute(key));
        sb.append("\" id=\"");
        sb.append(escapeAttribute(key));
        sb.append("\" value=\"");
        sb.append(escapeAttribute(get(key)));
        sb.append("\">\n");
      }
    }
    return sb.toString();
  }

  /**
   * Builds a string of all the query parameters as hidden form fields.
   *
   * @returns
   *
   */

  // Escapes a value for use inside a double-quoted HTML attribute.
  private static String escapeAttribute(String s) {
    if(s==null)
      return null;
    StringBuffer sb = new StringBuffer();
    for(int i=0;i<s.length();i++) {
      char c = s.charAt(i);
      switch(c) {
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public String getCookie(String key) {
    String cookies = getHeader("Cookie");
    if(cookies==null)
      return null;
    String mykey = key+"=";
    int i = 0;
    while(i<cookies.length()) {
      if(cookies.startsWith(mykey,i)) {
        int ix = cookies.indexOf(";",i+mykey.length());
        if(ix==-1)
          ix = cookies.length();
        return IcQueryString.unescape(cookies.substring(i+mykey.length(),ix));
      } else {
        i = cookies.indexOf(" ",i)+1;
        if(i==0)
          break;
      }
    }
    return null;

  }

  /**
   * Get the cookie value.
   *
   * @param key cookie name
   * @returns value or null
   *
   */

  public String getDefaultHost(IcProperties prop) {
    String host;
    try { host = InetAddress.getLocalHost().getHostAddress(); }
    catch(UnknownHostException ex) { host = "localhost"; }
    return host+":"+prop.PORT;
  }

  public static int request_count = 0;

  public IcServletRequest() { synchronized(IcServletRequest.class) { request_count++; } }

  public abstract String getRequestType();
  public abstract String metaeqiv(String path);
  public abstract String getName();

  public final IcResourceLocator getResource(String s) {
    String pathInfo = getPathInfo();
    if(s.length()>0 && s.charAt(0)=='/')
      return IcResourceLocator.getResource(s);
    else {
      int ix = pathInfo.lastIndexOf('/');
      return IcResourceLocator.getResource((ix==-1)?s:(pathInfo.substring(0,ix)+"/"+s));
    }
  }

  public IcDescription newImageSpec(IcProperties prop) {
    IcDescription smd = new IcDescription(prop);
    smd.fromQueryString(getQueryString());
    return smd;
  }

}
