package com.gp.image.server;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>Mime type table mapping mime types to file name endings.</p>
 */


public class IcMimeTable
  extends IcMap
{
  /**
   * looks up the mime type registered for a file extension.
   *
   * @param ext extension without the leading dot
   * @return the mime type or null
   */
  public String getMimeType(String ext){
  	// "png" is looked up as ".png", so it matches only endings registered with their dot.
  	return this.getType( "." + ext );
  }
  
  
  /**
	 * defines mappings in the format
	 *<pre>
	 * type = ending1; ending2; ...; endingN
	 *</pre>
	 */
  public void define(String val)
  {
    _defineMulti(val);
  }
  
  public void define(String key, String val)
  {
    // Endings are stored lower case to match the lowercased filename in getType.
    _add(key, val.toLowerCase());
  }

  /**
   * looks up the mime type whose registered endings match the filename.
   * @param filename
   * @return the mime type or null
   */
  public String getType(String filename)
  {
    String _filename = filename.toLowerCase();
    String type;
    // The first type with a matching ending wins. With endings that overlap, the result depends on
    // Hashtable order.
    for(Enumeration e = keys(); e.hasMoreElements();){
      type = e.nextElement().toString();
      Vector v = (Vector)_get(type);
      for(int i = 0; i < v.size(); i++)
        if(_filename.endsWith(v.elementAt(i).toString()))
          return type;
    }
    return null;
  }
}
