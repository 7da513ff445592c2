/*
 * Server configuration read from a file through the IcProperties base. A failed load is reported
 * through ExImageServer.IEB as a warning rather than thrown, so the object still exists with its
 * defaults. mapHTTP resolves a file name against this server's local HTTP address.
 */
package com.gp.wcis3D;

import com.gp.image.server.IcProperties;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>Title: WEBCHARTS SERVER CONFIGURATION DESCRIPTOR</p>
 * <p>Description: WEBCHARTS SERVER CONFIG</p>
 */

public class ExServerProperties
  extends IcProperties
{

  public String HTTP = "HTTP/1.0";
  public boolean TRACE = false;
  public boolean PROFILE = false;

  public ExServerProperties(String file)
  {
    try
    {
      load(file);
    }
    catch(IOException e)
    {
      ExImageServer.IEB(0x400, 'W',  "ERROR OPENING CONFIG FILE "+file,
         e.getMessage()) ;
    }
  }

  public URL mapHTTP(String fileName)
    throws MalformedURLException
  {
    return new URL(new URL("http://localhost:"+PORT), fileName);
  }

}
