/*
 * Adapts a javax.servlet HttpServletRequest, passing header, parameter and URI lookups to the
 * wrapped request. The logical resource name comes from the "rqst" parameter or else from the
 * ".wcis" segment of the URI. metaeqiv and getImageRef build URLs that point back at the same
 * servlet URI and carry the target in parameters.
 */
package com.gp.image.servlet.impl;

import com.gp.image.server.IcProperties;
import com.gp.image.server.IcQueryString;
import com.gp.image.servlet.IcServletRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public final
class IcJXServletRequest extends IcServletRequest {

  public String metaeqiv(String pth) {
    String path = pth;
    String q = null;
    int ix;
    if((ix=path.indexOf('?'))!=-1) {
      q = path.substring(ix+1);
      path = path.substring(0,ix);
    }

    String path_info = "http://"+getHeader("Host")+rqst.getRequestURI();

    IcQueryString qs = (q==null)?(new IcQueryString()):(new IcQueryString(q));
    // An empty or "/" path returns the bare servlet URL, dropping any query that came with it.
    if(path.length()==0 || (path.length()==1 && path.charAt(0)=='/'))
      return path_info;

    // A relative path is resolved against the directory of getName(), e.g. name "a/b.wcis" and pth
    // "c.wcis?x=1" give rqst=a/c.wcis added to x=1.
    if(path.charAt(0)!='/' && getName().indexOf('/')!=-1)
      path = getName().substring(0,getName().lastIndexOf('/')+1)+path;

    qs.args().put("rqst",path);
    return path_info+"?"+qs.toString();

  }

  /**
   * Returns the meta-equivalent url for getting a file (used to redirect).
   *
   * @returns
   *
   */

  public String getRequestType() {
    return "HTTP";
  }

  /**
   * Returns this objects request type.
   *
   * @returns
   *
   */

  public String get(String str) {
    return rqst.getParameter(str);
  }

  /**
   * Returns the parameters keyed by this name.
   *
   * @param name
   *
   */

  public String getImageRef(IcProperties prop) {
    String imageref = "?rqst=get.wcis&image=";
    String host_name = prop.HOST;
    if(host_name.length()==0) {
      String host = getHeader("Host");
      if(host==null || host.length()<=0)
        host = getDefaultHost(prop);
      try {
        host_name = new URL(new URL("http://"+host),rqst.getRequestURI()).toExternalForm();
      } catch(MalformedURLException ex) {
        host_name = rqst.getRequestURI();
      }
    }
    if(host_name.charAt(host_name.length()-1)=='/')
      return host_name.substring(0,host_name.length()-1)+imageref;
    return host_name+imageref;
  }

  /**
   * Returns the image reference.
   *
   * @returns
   *
   */

  public String getName() {
    String retname = ((ServletRequest)rqst).getParameter("rqst");
    if(retname==null) {
      retname = rqst.getRequestURI();
      int ix;
      // For example URI "/app/dir/chart.wcis/more" gives "chart.wcis", and a URI with no ".wcis"
      // gives "".
      if((ix=retname.indexOf(".wcis"))==-1)
        return "";
      retname = retname.substring(0,ix+5);
      if((ix=retname.lastIndexOf('/'))!=-1)
        retname = retname.substring(ix+1);
    }
    return retname;
  }

  /**
   * Returns the name.
   *
   * @returns
   *
   */

  public String getPathInfo() {
    return rqst.getRequestURI();
  }

  /**
   * Returns the path info.
   *
   * @returns
   *
   */

  public String getHeader(String str) {
    return rqst.getHeader(str);
  }

  /**
   * Returns the requested http header.
   *
   * @param string
   *
   */

  private final HttpServletRequest rqst;

  public IcJXServletRequest(HttpServletRequest rqst) {
    this.rqst = rqst;
  }

  public Enumeration keys() {
    return ((ServletRequest)rqst).getParameterNames();
  }

  /**
   * Keys
   *
   * @returns
   *
   */

  public IcQueryString getQueryString() {
    // Builds a fresh IcQueryString on each call; get returns only the first value of a
    // multi-valued parameter, so only that value is copied.
    IcQueryString qs = new IcQueryString("");
    Enumeration e = keys();
    while(e.hasMoreElements()) {
      String key = e.nextElement().toString();
      qs.args().put(key,get(key));
    }
    return qs;
  }

  /**
   * Returns the query string.
   *
   * @returns
   *
   */

}
