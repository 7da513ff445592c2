/*
 * Parses a URL query string into a table of unescaped names and values, then rebuilds it with
 * URLEncoder. Tokens are split on '&', and each one at its first '='. Static escape and unescape
 * handle the %XX and %uXXXX forms, along with '+' for a space.
 */
package com.gp.image.server;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Parses, holds and rebuilds URL query strings.
 */


public class IcQueryString
{
  private Hashtable args = new Hashtable();

  public Hashtable args(){ return args; }
  /**
   * Absent names give a new empty string rather than null.
   */
  public String get(String arg)
  { return args.containsKey(arg) ? args.get(arg).toString() : new String(); }

  /**
   * Pairs come out in Hashtable enumeration order, not parse order, and are encoded with
   * URLEncoder, not escape.
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();

    if(args.size()>0){
      String arg;

      for(Enumeration e = args.keys(); e.hasMoreElements();)
      {
        arg = e.nextElement().toString();
        buff.append(URLEncoder.encode(arg)).append('=').append(URLEncoder.encode(args.get(arg).toString()) );
        if(e.hasMoreElements()) buff.append('&');
      }
    }
    return buff.toString();
  }

  /**
   * A token without '=' gets an empty value, "a=b=c" maps a to "b=c", and empty tokens from "&&"
   * are skipped. A repeated name keeps its last value.
   */
  public IcQueryString(String str)
  {
  	this();
    for(StringTokenizer t = new StringTokenizer(str, "&"); t.hasMoreElements();)
    {
      String tok = t.nextToken();
      String v = "";

      if( tok.indexOf("=") != -1){

        v = tok.substring(tok.indexOf("=")+1);
        tok = tok.substring(0,tok.indexOf("="));
      }
      args.put(unescape(tok), unescape(v));
    }
  }

  public IcQueryString(){ }

  private static char parseHex(String str)
  { try {
      return (char) Integer.parseInt(str, 16);
    } catch(NumberFormatException e) {
      throw new NumberFormatException("Unable to parse: " + str + " as a hexidecimal number." + e.getMessage());
    }
  }

  /**
   * Adds one or two leading zeros only when exactly that many are missing; escape relies on chars
   * of 256 and above having three or four hex digits.
   */
  private static String toHex(int v, int len)
  {
    String r = Integer.toString(v, 16).toUpperCase();

    if (r.length() + 1 == len) r = "0" + r;
    else if (r.length() + 2 == len) r = "00" + r;

    return r;
  }

  public int size(){ return args.size(); }
  public Enumeration keys(){ return args.keys(); }
  /**
   * Example: "%41+b" gives "A b". When too few characters remain after '%' or "%u", nothing is
   * appended and the index still skips ahead; bad hex digits throw NumberFormatException.
   */
  public static String unescape(String s)
  {
    StringBuffer buf = new StringBuffer(s.length());

    for (int i = 0; i < s.length(); i++)
      if (s.charAt(i) == '%'){
        if (i + 1 < s.length() && Character.toLowerCase(s.charAt(i + 1)) == 'u'){
          i++;

          if (i + 4 < s.length()) buf.append(parseHex(s.substring(i + 1, i + 5)));
          i += 4;
        }
        else
        {
          if (i + 2 < s.length()) buf.append(parseHex(s.substring(i + 1, i + 3)));
          i += 2;
        }
      }
      else if (s.charAt(i) == '+')
        buf.append(' ');
      else
        buf.append(s.charAt(i));

    return buf.toString();
  }
  public void remove(String name)
  { args.remove(name); }

  /**
   * ASCII letters and digits pass through, a space becomes '+', other chars below 256 become %XX,
   * and higher chars become %uXXXX; "a é" gives "a+%E9".
   */
  public static String escape( String s )
  {
    StringBuffer buf = new StringBuffer();

    for (int i = 0; i < s.length(); i++)
      if (s.charAt(i) >= 256)
      {
        buf.append("%u").append( toHex(s.charAt(i),4) );
      }
      else if ( Character.isLetterOrDigit(s.charAt(i)) && s.charAt(i) < 128 )
        buf.append(s.charAt(i));
      else if (s.charAt(i) == ' ')
        buf.append('+');
      else
        buf.append("%").append( toHex(s.charAt(i),2) );

    return buf.toString();
  }
}
