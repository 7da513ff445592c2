package com.gp.image.server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Interactive Image Server custom mapping table</p>
 *
 * <p>There are two implementations each with its own enclosing namespace:
 * <li>IcFMTable - FontMapping table maps font families to platform fonts/</li>
 * <li>IcMimeTable - Mime Type table maps file extensions to MimeTypes</li>
 *
 */
public abstract class IcMap
{
  /**
   * Keys are always lower case. Through _add each maps to a Vector of values, while _put can store
   * any object.
   */
  private Hashtable hash = new Hashtable();

  public IcMap(){}

  /**
   * register a key/value pair
   * @param key
   * @param value
   */
  public abstract void define(String key, String value);

  public final void register(String key, String value){ define(key, value); }

  /**
   * defines one or more mappings in the format:
   * <pre>
   * key = value(s)
   * where value(s) can be of the form:
   *
   * val1
   *  OR
   * val1; val2; ...; valN
   * </pre>
   * @param str The new mappings (see format description)
   */
  protected final void _defineMulti(String str)
  {
    // A string without '=' is ignored. "image/png = .png; .gif" calls define twice with the
    // trimmed key, once for ".png" and once for ".gif". Empty tokens between ';' are skipped.
    int sep = str.indexOf('=');

    if(sep==-1) return;

    String key = str.substring(0, sep).trim();

    for(StringTokenizer s = new StringTokenizer(str.substring(sep+1), ";"); s.hasMoreElements();){
      define(key, s.nextToken().trim());
    }
  }
  /**
   * Defines a single mapping of the form <tag>=<value>.
   * Without a separator the whole string is the key and the value is empty.
   */
  protected final void _defineSingle(String str)
  {
    // Unlike _defineMulti, neither key nor value is trimmed.
    int sep = str.indexOf('=');
    String key, val;

    if(sep==-1){
      key = str;
      val = "";
    }
    else{
      key = str.substring(0, sep);
      val = str.substring(sep+1);
    }
    define(key, val);
  }
  public final boolean isEmpty(){ return hash.isEmpty(); }


  public final Enumeration keys(){ return hash.keys(); }
  
  protected boolean _containsKey(String key)
  { return hash.containsKey(key.toLowerCase()); }
  
  /**
   * Values are appended, so a repeated definition keeps duplicates.
   */
  protected final void _add(String _key, String val)
  {
    String key = _key.toLowerCase();

    if(hash.containsKey(key)==false)
      hash.put(key, new Vector());

    ((Vector)hash.get(key)).addElement(val);
  }

  public String toString(){
    StringBuffer buff = new StringBuffer();

    Object key;

    // Writes one tab-indented line per key, with Vector values joined by ';'. Key order follows
    // the Hashtable and is not the definition order.
    for(Enumeration e = this.keys(); e.hasMoreElements();){
      key = e.nextElement();

      Object val = hash.get(key);

      buff.append('\t').append(key).append('=');

      if(val instanceof Vector){
        for(Enumeration p = ((Vector)val).elements(); p.hasMoreElements();){
          buff.append(p.nextElement());
          if(p.hasMoreElements()) buff.append(';');
        }
      }
      else{
        buff.append(val);
      }
      buff.append('\n');
    }
    return buff.toString();
  }
  
  protected final void _put( String key, Object value ){ hash.put(key.toLowerCase(), value); }
  
  protected final Object _get(String key)
  {
    String _key = key.toLowerCase();
    // Lookups ignore case. An absent key gives null.
    return hash.containsKey( _key ) ? hash.get(_key) : null;
  }
}
