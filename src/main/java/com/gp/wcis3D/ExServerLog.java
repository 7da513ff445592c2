/*
 * Keeps an event log that alternates between two files in a root directory. open starts a writer
 * on the current file; when asked to create, it truncates the file and records a CREATED event,
 * and otherwise it appends. event writes one "date,event,info" line and flushes it. check swaps to
 * the other file and recreates it once the current one reaches the size limit or when forced, so
 * the log never spans more than two files. The current-file index is static and shared by every
 * instance.
 */
package com.gp.wcis3D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>Title: WEBCHARTS SERVER LOG ROLL MANAGER</p>
 * <p>Description: SERVER LOG MANAGER</p>
 */

public class ExServerLog
{
    // log file manager
    private String[] logFile = 
    {
    	"WCISX.log",
    	"WCISY.log",
    };
    private static int logIndex = 0;
    /**
     * Limit in kilobytes; check compares against 256 * 1024 = 262144 bytes.
     */
    private long LOGSIZE = 256;  // kbytes
    private PrintWriter log;


    public void close()
    {
    	if(log!=null)
    		log.close();
	
		log = null;
	}
	
	public synchronized void open(boolean create)
	{
		close();
	
		try
		{        
			// With create false the file is appended to; with create true it is truncated.
			log = new PrintWriter(new FileOutputStream
			(
				getFile().getAbsolutePath(), !create
			));
			
			if(create)
			{
				event("CREATED", getFile().getName());
			}
		}
		catch(IOException e)
		{
			// A failed open leaves log null, so event calls do nothing until a later open
			// succeeds.
			System.err.println
			(
				"Cannot open log:"+getFile()
			);
		}
	
	}

    public static String getSTDDate(Date date)
    {  
      // 5 Jun 1998 14:50:06 
	  DateFormat df = 
	      new SimpleDateFormat( "d MMM yyyy HH:mm:ss", Locale.US );
      df.setTimeZone(TimeZone.getDefault());
      String text = df.format(date);
      
      if(text.indexOf("+00:00")==text.length()-6)
      {
         text = text.substring(0, text.length()-6);
      }
      
      return text;
    }

    public ExServerLog(String rootDir)
    {
		File logDir = new File(rootDir);
		// mkdir creates only the last directory level; the file names are then replaced by
		// absolute paths under it.
		if(!logDir.exists())
			logDir.mkdir();

	    for(int i=0; i<logFile.length; i++)
	    {
			File logFile = new File(logDir, this.logFile[i]);
			this.logFile[i] = logFile.getAbsolutePath();
	    }
    }


  	public void flush()
    {
    	if(log!=null)
     	 	log.flush();         
	}

	public synchronized boolean check(boolean force)   
	{
		if((getFile().length() >= (LOGSIZE * 1024L)) || force)
    	{
    		close();
    		logIndex = 1 - logIndex;
    		open(true);
    		return true;
    	}
    	else
    		return false;
	}


  public void event(String event, String info)
  {
    // With no open log the event is dropped silently.
    if(this.log==null)
    	return;

    try
    {
      synchronized(this)
      {
        this.log.write(getSTDDate(new Date()));
        this.log.write(",");
        this.log.write(event);
        this.log.write(",");
        // A null info is written as "(none)".
        this.log.write((info==null)?"(none)":info);
        this.log.write('\n');
        this.log.flush();
      }
    }
    catch(Exception e)
    {
      System.err.println
      (
         "Cannot log event: "+event+" - "+e.getMessage()
      );
    }
  }


    /**
     * Formats an HTTP-style date in GMT with English day and month names, using the pattern "EEE,
     * d MMM yyyy HH:mm:ss zzz".
     */
    public static String getGMTDate(Date date)
    {
      DateFormat df =
          new SimpleDateFormat( "EEE, d MMM yyyy HH:mm:ss zzz", Locale.US );
       df.setTimeZone(TimeZone.getTimeZone("GMT"));
       String text = df.format(date);
                 
       if(text.indexOf("+00:00")==text.length()-6)
       {
          text = text.substring(0, text.length()-6);
       }        
       
       return text;
    }

	public File getFile()
	{
		return new File(logFile[logIndex]);
	}

}
