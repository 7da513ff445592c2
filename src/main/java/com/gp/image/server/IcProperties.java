/*
 * Holds the server configuration as public fields filled by reflection from text directives. load
 * opens a resource, trims each line and passes it to set(String), which splits name and value at
 * the first space or tab. _set sends the Directory, Mimetype, MapFont, Property and Protocol names
 * to their tables or to system properties; any other name selects a public field, matched
 * case-insensitively if needed, and the value is converted by the field's type. toString dumps the
 * writable public fields the same way, and changeFieldTo rewrites the config file with one
 * directive replaced or appended. A separate user-defined string map has its own lock.
 */
package com.gp.image.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>Interactive Image Server Properties Table</p>
 *
 * DO NOT CHANGE THE COMPONENT TYPE
 * PUBLIC FIELDS: DONT CHANGE THEIR COMPONENT TYPE
 * THIS CAUSES INTRO-SPECTION TO FAIL.
 *
 */
public class IcProperties
{
  /**
   * Replaced by load; read and changeFieldTo operate on whatever path is stored here.
   */
  private String ConfFile = "wcis.ini";

  /** Options for SAVE */
  public static final int File   = 0,
                          Memory = 1;

  public static final int Software=0,
                          Platform=1;

  /** Developer Directives */
  public String    TYPE= "PNG";
  /**
   * Compared against File by the image server: 0 selects file images, any other value memory
   * images.
   */
  public int     SAVE  = Memory;

  /** Resource Manager Directives */
  public long MINTIMEOUT  = 5*1000, /*  5s */
              MAXTIMEOUT  = 30*1000, /* 30s */
              REFRESH     = 3*1000; /*  3s */
  public int CACHESIZE = 100;

  /** Image Cache Directives. Without a PASSWORD directive no password is accepted. */
  public String   PASSWORD = null;
  /**
   * Filled by Directory directives; Protocol directives fill the urTable below.
   */
  public IcVDTable vdTable = new IcVDTable();
  public IcURTable  urTable = new IcURTable();

  /**
   * Set by the image server constructor from a chart's default encoding; as a String field a
   * directive may also set it, and "autodetect" becomes "".
   */
  public String encoding = null;

  /** Web Enabled Image Server Version */
  public final String VERSION   = "v4.7";
  public int          RENDERING = Memory;

  /**
   * Each directive appends instead of replacing; load clears it first and init adds "*.fft" when
   * it is still empty.
   */
  public Vector fonts     = new Vector();
  public IcMimeTable mime     = new IcMimeTable();
  public IcFMTable   fontMap  = new IcFMTable();

  public boolean        THROWEXCEPTION = false;
  public String        HOME           = "wcis.html";

  /** streams properties */
  public Properties properties = new Properties();
  /**
   * A value of 0 or less makes the image server serialize image creation.
   */
  public int    MAXCHARTS = 20;

  /** communications directives */
  public String HOST = "";
  public int PORT    = 8802;

  /**
   * Absent keys give a fresh empty string, never null.
   */
  public String getProperty(String key)
  {
		synchronized(userdefined)
		{
			if( userdefined.containsKey(key) == false ) return new String();
		  return userdefined.get(key).toString();
		}
  }
	/**
	 * A null value removes the key, as Hashtable cannot store null values.
	 */
	public void setProperty(String key, String value)
	{
		synchronized(userdefined)
		{
			if( value == null )
			  userdefined.remove( key );
			else
			  userdefined.put( key, value );
		}
	}
	
  /**
   * Unknown names and access failures are swallowed, so a misspelled directive is silently
   * ignored; parse errors such as NumberFormatException and the RuntimeExceptions from _set still
   * propagate.
   */
  public void set(String n, String v)
  {
    try{
      _set(n, v);
    }catch(NoSuchFieldException e) { }
    	catch(IllegalAccessException e) { }
  }
  public void set(String p)
  {
    // Empty lines and lines starting with '#' are skipped. The name ends at the first space or
    // tab, so "MAXCHARTS 20" sets MAXCHARTS to 20; a name alone gets an empty value.
    if(p.length() == 0 || p.charAt(0) == '#') return;

    int space = p.indexOf(' '),
        tab = p.indexOf('\t'),
        eq = (space==-1)?tab:(tab==-1)?space:Math.min(space,tab);

    if(eq == -1) set(p, "");
    else set(p.substring(0,eq).trim(), p.substring(eq+1).trim());
  }
  /**
   * Special names are checked first, case-insensitively, so they never reach field lookup and may
   * appear many times in one file.
   */
  private void _set(String nRAW,String vRAW)
    throws NoSuchFieldException, IllegalAccessException
  {
		if( nRAW.equalsIgnoreCase("Directory") ){ vdTable.define(vRAW); return; }
		if( nRAW.equalsIgnoreCase("Mimetype") )    { mime.define(vRAW);     return; }
		if( nRAW.equalsIgnoreCase("MapFont") )     { fontMap.define(vRAW);  return; }
		if( nRAW.equalsIgnoreCase("Property") )    { defineProperty(vRAW);  return; }
		if( nRAW.equalsIgnoreCase("Protocol") )    { urTable.define(vRAW);  return; }
		
    Field p = getField(nRAW);
    
    String type = p.getType().getName();
    
    // Primitive field types report names like "int"; a Vector field gets the raw value appended,
    // so repeated directives accumulate.
    if(type.equals("boolean")) p.setBoolean(this,getBoolean(vRAW));
    else if(type.equals("int"))     p.setInt(this, getInteger(vRAW));
    else if(type.equals("long"))    p.setLong(this, getLong(vRAW));
    else if(type.equals("java.lang.String"))   p.set(this, getString(vRAW));
    else if(type.equals("java.util.Vector"))   ((Vector)p.get(this)).addElement(vRAW);
    else throw new RuntimeException("Invalid field type: " + nRAW);
  }
  /**
   * getFields returns only public fields, and the static constants and final VERSION are skipped.
   * Fields of other types, such as the mapping tables, are printed on a new line via their own
   * toString.
   */
  public String toString(){
  	Field[] field = this.getClass().getFields();
    if(field==null) return "Oops";
    
    StringBuffer buff = new StringBuffer();
    
    try{
      for(int i = 0; i< field.length; i++){
        if(Modifier.isPublic(field[i].getModifiers()) &&
        	 !Modifier.isStatic(field[i].getModifiers()) &&
        	 !Modifier.isFinal(field[i].getModifiers())){
        	
          String type = field[i].getType().getName();
          
          buff.append(field[i].getName()).append('=');
          
          if(type.equals("boolean"))
            buff.append(field[i].getBoolean(this));
          else if(type.equals("int"))
            buff.append(field[i].getInt(this));
          else if(type.equals("long"))
            buff.append(field[i].getLong(this));
          else if(type.equals("java.lang.String"))
            buff.append(field[i].get(this));
          else if(type.equals("java.util.Vector"))
            for(Enumeration e=((Vector)field[i].get(this)).elements(); e.hasMoreElements();){
               buff.append(e.nextElement());
              if(e.hasMoreElements()) buff.append(';');
            }
          else
            buff.append('\n').append(field[i].get(this));
        }
        
        buff.append('\n');
      }
    }
    catch(IllegalAccessException ignore){}
    
		return buff.toString();
  }

  public IcProperties(){  }
  public IcProperties(String path) throws IOException{ load(path); }

  public String read() throws IOException{

    // Reads the stored path directly from the file system, not through the resource locator that
    // load uses.
    FileInputStream reader = new FileInputStream(ConfFile);

    // support only for small files
    byte[] buff = new byte[(int)new File(ConfFile).length()];

    // A single read call into an array sized from the file length.
    reader.read(buff);
    reader.close();

    return new String(buff);
  }
  private String getString(String v)
  { return v.equals("autodetect") ? "" : v; }
  private boolean getBoolean(String v)
  { return v.equalsIgnoreCase("on") ||  v.equalsIgnoreCase("true"); }

  /**
   * Only fonts is cleared before reading; tables and system properties from earlier loads are kept
   * and added to.
   */
  public synchronized void load(String file) throws IOException

  {
    this.ConfFile = file;
    fonts.removeAllElements();
    String line;
    LineNumberReader r = new LineNumberReader(
    		new InputStreamReader(IcResourceLocator.getResource(file).getInputStream()));
    while(true){
       if( (line=r.readLine()) == null) break;
       set( line.trim() );
    }
    r.close();
  }

  /**
   * Long fields take parseTime values, so "30" means 30 ms while "0:30" means 30000 ms.
   */
  private long getLong(String v)
  {
    return parseTime(v);
  }

  public String getConfFile()
  {
    return ConfFile;
  }
  
  /**
   * Exact name first, then the first public field whose name matches ignoring case, so "maxcharts"
   * finds MAXCHARTS.
   */
  private Field getField(String n)
    throws NoSuchFieldException
  {
    try{
      return this.getClass().getField(n);
    }
    catch(Exception e){
      Field[] field = this.getClass().getFields();
      
      for(int i = 0; i < field.length; i++)
        if(field[i].getName().equalsIgnoreCase(n)) return field[i];
      
      throw new NoSuchFieldException(n);
    }
  }
  /**
   * A Property value "k = v" becomes JVM system property k with value v, both trimmed; without '='
   * it is ignored.
   */
  private void defineProperty(String def)
  {
    int eq = def.indexOf('=');
    if(eq==-1) return;

    String k = def.substring(0, eq).trim(),
           v = def.substring(eq+1).trim();

    System.getProperties().put(k,v);
  }
  /**
   * Empty text gives 0. Text starting with a letter names another int field whose value is copied,
   * e.g. "SAVE Memory" reads the constant Memory and sets SAVE to 1; an unknown name throws a
   * RuntimeException that set does not catch.
   */
  private int getInteger(String v)
    throws NoSuchFieldException, IllegalAccessException
  {
    if(v.length()==0) return 0;
    
    if(Character.isLetter(v.charAt(0))){
      try{
        Field p = getField(v);
        return p.getInt(this);
      }
      catch( NoSuchFieldException e ){
        throw new RuntimeException("Invalid argument: " + v); // evaluate (define)
      }
    }
    return Integer.parseInt(v);
  }
  /**
   * Rewrites the config file with the given directive changed or appended.
   * The new content is written to a "~~" prefixed file next to the config
   * file, which then replaces the original.
   *
   * @param arg
   * @param val
   * @throws IOException
   */

  public boolean changeFieldTo(String arg, String val) throws IOException
  {
    // Only the file changes; the loaded fields keep their values until set or load is called.
    File ini = new File(getConfFile());

    // Without a parent directory the "~~" file is created relative to the working directory.
    File bak = new File("~~"+ini.getName());
    
    if(ini.getParent()!=null){
      bak = new File( ini.getParent(), bak.getName()); // backup goes with .ini
    }

    boolean found = false;
    LineNumberReader input = new LineNumberReader(new FileReader(ini));
    FileWriter output = new FileWriter(bak);

    for(String l; (l=input.readLine()) != null;){
      // Comment lines, empty lines and every line after the first match are copied unchanged.
      if(found==false && l.length()!=0 && l.charAt(0) != '#'){
        int space = l.indexOf(' '),
            tab = l.indexOf('\t'),
            eq = (space==-1)?tab:(tab==-1)?space:Math.min(space,tab);

        // Same name split as set(String), compared ignoring case; the replacement is written as
        // "arg val" with arg's own casing.
        if((eq == -1 ? l : l.substring(0,eq)).equalsIgnoreCase(arg)){
          output.write(arg);
          output.write(' ');
          output.write(val);
          found = true;
        }
        else{
          output.write(l);
        }
      }
      else{
        output.write(l);
      }
      output.write('\n');
    }
    if(found==false){
      output.write(arg);
      output.write(' ');
      output.write(val);
      output.write('\n');
    }
    input.close();
    output.close();

    // If the original cannot be deleted the method returns false, leaving the original in place
    // and the new text in the "~~" file.
    if( ini.delete() ){ // delete operation
      return bak.renameTo(ini);
    }
    return false;
  }
  public void init(){
    fontMap.isEmpty();
    if( this.fonts.isEmpty() ){
      this.fonts.addElement("*.fft");
    }
  }

  public File mapFILE(String fullpath)
  {
    return vdTable.getPath( fullpath );
  }
  
  /**
   * The spec is turned straight into a URL; no mapping table is consulted.
   */
  public URL mapHTTP(String spec)
    throws MalformedURLException
  {
	  return new URL(spec);
  }
  
  /**
   * time format: hh:mm:ss.xy
   * short is syntax offers some simple operations:
   * -- Optional .xy
   * -- Optional :ss
   * -- Or :mm:ss
   * -- Or hh:mm:ss
   */
  public static long parseTime(String s)
  {
    // Text with neither '.' nor ':' is taken as plain milliseconds.
    if(s.indexOf('.')==-1 && s.indexOf(':') ==-1) return Long.parseLong(s);

    long milli = 0;
    int dot = s.indexOf('.');

    if(dot != -1){
      // The part after the dot is added as raw milliseconds, so ".5" adds 5 ms, not 500.
      milli = Long.parseLong(s.substring(dot+1));
      s = s.substring(0,dot);
    }
    int col = s.lastIndexOf(':');

    // Traced for "1:02:03.5": 5 ms, then 3 s gives 3005, 2 min gives 123005, and 1 h gives 3723005
    // ms.
    milli += Long.parseLong(s.substring(col+1))*1000;

    if(col == -1) return milli;

    String h = s.substring(0, col);
    col = h.lastIndexOf(':');

    milli += Long.parseLong(h.substring(col+1))*60*1000;

    if(col == -1) return milli;

    return milli + Long.parseLong(h.substring(0,col))*60*60*1000;
  }

	/**
	 * Guarded by synchronizing on the table itself, not on this object, so load does not block
	 * getProperty.
	 */
	private Hashtable userdefined = new Hashtable();
}
