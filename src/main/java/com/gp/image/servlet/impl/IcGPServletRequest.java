/*
 * Parses a raw HTTP request read line by line from an IcInputStream. The constructor splits the
 * request line into method, target and protocol, and setName strips leading slashes from the
 * target and moves any "?..." part into qs. It then stores header lines in hash until a blank line
 * and reads up to Content-length body bytes; for POST that body replaces qs. The remaining methods
 * answer from name, qs and hash. If the first line is empty the constructor returns at once,
 * leaving all fields null, and toString then returns "(null)".
 */
package com.gp.image.servlet.impl;

import com.gp.image.server.IcProperties;
import com.gp.image.server.IcQueryString;
import com.gp.image.servlet.IcInputStream;
import com.gp.image.servlet.IcServletRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final
class IcGPServletRequest extends IcServletRequest {

  /**
   * Returns the meta-eqivalent html for getting a file (used to redirect).
   *
   * @returns
   *
   */

  public String metaeqiv(String s) {
    return "http://"+getHeader("Host")+"/"+s;
  }

  /**
   * Get the imageref.
   *
   * @returns
   *
   */

  public String getImageRef(IcProperties prop) {
    String def = "/get.wcis?image=";
    String host_name = prop.HOST;
    // An empty prop.HOST means the base comes from the unescaped Host header, or from
    // getDefaultHost when that header is missing or empty.
    if(host_name.length()==0) {
      String host = getHeader("Host");
      host_name = "http://"+((host==null||host.length()==0)?getDefaultHost(prop):IcQueryString.unescape(host));
    }
    return host_name+(host_name.charAt(host_name.length()-1)=='/'?def.substring(1):def);
  }

  public String get(String key) {
    return qs.get(key);
  }

  public String getParameter(String key) {
    return qs.get(key);
  }

  public String toString() {
    if(name==null)
      return "(null)";
    StringBuffer buf = new StringBuffer(type+" /"+name+" "+http);
    if(qs.size()>0) {
      buf.append('?');
      buf.append(qs);
    }
    buf.append("\n");
    if(hash==null)
      return buf.toString();
    Enumeration e = hash.keys();
    while(e.hasMoreElements()) {
      Object key = e.nextElement();
      buf.append(key);
      buf.append(": ");
      buf.append(hash.get(key));
      buf.append("\n");
    }
    return buf.toString();
  }

  /**
   * A string representation of the http headers
   *
   * @returns name: value
   *
   */

  private Hashtable hash;
  private IcQueryString qs;
  private String name;
  private String type;
  private String http;

  /**
   * Hashtable keys keep the client's spelling, so the lookup scans every key case-insensitively
   * and returns the first match, or null when no headers were parsed.
   */
  public String getHeader(String str) {

    if(hash!=null) {
      Enumeration e = hash.keys();
      while(e.hasMoreElements()) {
        Object key = e.nextElement();
        if(str.equalsIgnoreCase((String)key))
          return (String)hash.get(key);
      }
    }
    return null;
  }

  /**
   * Returns this objects' http header.
   *
   * @param string
   *
   */

  public IcGPServletRequest(IcInputStream ios) throws IOException {
    String f = ios.getString();
    if(f==null || f.length()==0)
      return;
    StringTokenizer st = new StringTokenizer(f," ");
    type = st.nextToken();
    // A missing target defaults to "/" and a missing protocol to "HTTP/1.0".
    name = (st.hasMoreElements())?st.nextToken():"/";
    http = (st.hasMoreElements())?st.nextToken():"HTTP/1.0";
    setName(name);
    String str;
    hash = new Hashtable();
    // Header reading stops at a blank line or end of stream; a line without ':' is stored with an
    // empty value, and a repeated name overwrites the earlier value.
    while((str=ios.getString())!=null && str.length()!=0) {
      int x = str.indexOf(':');
      if(x!=-1)
        hash.put(str.substring(0,x),str.substring(x+1).trim());
      else
        hash.put(str,"");
    }

    String leng = getHeader("Content-length");
    int les = 0;
    // A Content-length that cannot be parsed or is negative becomes 0, so no body is read.
    if(leng!=null) {
      try {
        les = Integer.parseInt(leng);
      } catch(Exception e) {
        ;
      }
    }
    if(les<0)
      les = 0;
    // The body is read in chunks of at most 8192 bytes, and the last chunk is shrunk to the exact
    // remainder so no bytes past the body are requested, e.g. 10000 reads 8192 then 1808; a read
    // of 0 bytes ends the loop early.
    ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(les,8192));
    byte chunk[] = new byte[Math.min(les,8192)];
    int remaining = les;
    while(remaining>0) {
      int n = Math.min(remaining,chunk.length);
      if(n<chunk.length)
        chunk = new byte[n];
      if((n = ios.getBytes(chunk))==0)
        break;
      body.write(chunk,0,n);
      remaining -= n;
    }
    byte bytes[] = body.toByteArray();
    // Only a POST body is parsed as parameters, and it replaces any query taken from the target.
    if(type.equals("POST"))
      qs = new IcQueryString(new String(bytes));
  }

  /**
   * Constructor takes in inputstream and builds the request object.
   *
   * @param input stream
   *
   */

  public Enumeration keys() {
    return qs.keys();
  }

  public IcQueryString getQueryString() {
    return qs;
  }

  /**
   * Returns the query string.
   *
   * @returns
   *
   */

  public String getPathInfo() {
    String pstr = qs.toString();
    StringBuffer sb = new StringBuffer();
    sb.append('/');
    sb.append(name);
    if(pstr.length()>0) {
      sb.append('?');
      sb.append(pstr);
    }
    return sb.toString();
  }

/**
   * Returns this objects request type.
   *
   * @returns
   *
   */

  public String getName() {
    // A non-empty "rqst" parameter overrides the name taken from the request target.
    String retname = get("rqst");
    if(retname==null || retname.length()==0)
      retname = name;
    return retname;
  }

  public String getRequestType() {
    return type;
  }

/**
   * Strips leading slashes from the request name and splits off its query string.
   *
   * @param name
   *
   */

  private void setName(String name) {
    // For example "//a/b.wcis?x=1" leaves name "a/b.wcis" and qs parsed from "x=1".
    while(name.length()>0 && name.charAt(0)=='/')
      name = name.substring(1);
    if(name.indexOf('?')!=-1) {
      qs = new IcQueryString(name.substring(name.indexOf('?')+1));
      name = name.substring(0,name.indexOf('?'));
    }
    else {
      qs = new IcQueryString();
    }
    this.name = name;
  }

}
