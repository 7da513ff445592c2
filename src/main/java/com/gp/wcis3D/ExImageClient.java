/*
 * Fetches a resource over HTTP/1.0 on a raw socket and keeps the status, content type and body in
 * memory. doGet or doPost builds the request text from a URL and hands it to the private
 * constructor, which sends it, reads header lines up to the first empty one, then reads
 * Content-Length bytes of body. main is a command-line front end that picks GET or POST, fetches
 * one URL and copies the body to standard output when the status starts with 200; otherwise it
 * prints the status and exits.
 */
package com.gp.wcis3D;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

/**
 * <p>Title: IMAGE SERVER CLIENT</p>
 * <p>Description: Image Server Client</p>
 */

public class ExImageClient
{

   /**
    * The status line minus its first eight characters, e.g. "200 OK"; null until the first header
    * line arrives.
    */
   private String retcode = null;
   private String type = null;
   /**
    * Body sized by Content-Length; it is empty when that header is missing.
    */
   private byte[] bytes = null;


   public static ExImageClient doPost
   (
      URL url
   )
   throws IOException
   {      
      // A URL without a port uses 8802 here and in the constructor, so the Host header and the
      // connection agree.
      String host = url.getHost() + ":" + (url.getPort() == -1 ? 8802 : url.getPort());      
      String file = url.getFile();
      StringBuffer request = new StringBuffer();
      request.append("POST ");
      // POST moves the query string into the body, e.g. /chart?a=1 becomes path /chart with body
      // a=1 and Content-Length 3, the character count of the query; lines end with a bare \n.
      int i = file.indexOf('?');
      String content = "";
      if(i!=-1)
      {
         content = file.substring(i+1);
         file = file.substring(0, i);
      }
      request.append(file);
      request.append(" HTTP/1.0\n");
      request.append("Host: ");
      request.append(host);
      request.append('\n');
      
      request.append("Content-Length: ");
      request.append(content.length());
      request.append('\n');
      request.append('\n');
      
      request.append(content);
      request.append('\n');
      request.append('\n');
      
      return new ExImageClient
         (url.getHost(), url.getPort(), request.toString());
   }


   public byte[] getContent()
   {
      return bytes;
   }

   private ExImageClient(String host, int port, String request)
   throws IOException
   {
      int length = 0;
      int c;
      // The socket is closed in the finally block whether reading succeeds or throws.
      Socket socket = new Socket(host, port == -1 ? 8802 : port);
      try
      {
         socket.getOutputStream().write(request.getBytes());      
         InputStream in = socket.getInputStream();   
         StringBuffer sb = new StringBuffer();
      
         // Headers are read byte by byte; a CR is skipped, and an LF arriving with nothing buffered
         // ends the header block.
         while((c = in.read())!=-1)
         {
            if(c == '\n')
            {
               if(sb.length()==0)
                  break;
            
               // header!!!
               String line = sb.toString();
               sb.setLength(0);            
               if(retcode==null)
               {
                  // Skips eight characters such as "HTTP/1.0", so "HTTP/1.0 200 OK" leaves "200
                  // OK".
                  retcode = line.substring(8).trim();
               }

               // Header names match case-insensitively; a status line without a colon only sets
               // retcode.
               int i = line.indexOf(':');
               if(i!=-1)
               {
                  String key = line.substring(0, i).trim();
                  String val = line.substring(i+1).trim();
               
                  if(key.equalsIgnoreCase("Content-Length"))
                     length = Integer.parseInt(val);
               
                  if(key.equalsIgnoreCase("Content-Type"))
                  {
                     type = val;
                  }               
               }
            
            }
            else if(c != '\r')
               sb.append((char)c);
         }
      
         // Reads until length bytes arrive or the stream ends; on an early end the rest of the
         // array stays zero.
         bytes = new byte[length];
         int n = 0;
         while(n<length)
         {
            int r = in.read(bytes, n, length-n);
            if(r==-1)
               break;
            n += r;
         }
      }
      finally
      {
         socket.close();
      }
   }
   
   private static void help()
   {
      abort("FORMAT: wcisrqst [-METHOD POST|GET] URL\n\n");
   }
   
   


   public static void main(String[] arg)
   {      
      // parsing
      boolean post = false;
      URL url = null;            
      // -METHOD or /METHOD takes the next argument, and only POST, in any case, selects POST; the
      // first other argument is the URL and any further one prints usage and exits.
      for(int i=0; i<arg.length; i++)
      {
         if(isFlag(arg[i], "METHOD"))
            post = arg[++i].equalsIgnoreCase("POST");
         else
         {
            if(url==null)
            {
               try
               {
                  url = new URL(arg[i]);
               }
               catch(MalformedURLException e)
               {
                  abort(e.toString());   
               }
            }
            else
               help();
         }
      }
      
      
      if(url==null)
         help();
      ExImageClient client = null;
      
      try  
      {
         client = post ? ExImageClient.doPost(url) : 
                    ExImageClient.doGet(url); 
      }
      catch(Exception e)
      {        
         abort(e);
      }
      
      // abort exits the JVM, so client is non-null when this line runs.
      if(client.getCode().startsWith("200"))
      {
         try
         {
            System.out.write(client.getContent());
         }
         catch(IOException e)
         {
            
         }
      }
      else
         abort(client.getCode());
   }

   /**
    * The flag name must match exactly and case-sensitively after its leading '-' or '/'.
    */
   private static boolean isFlag(String arg, String name)
   {
      if((arg.charAt(0) != '-') &&
         (arg.charAt(0) != '/'))
         return false;   
      
      if(!arg.substring(1).equals(name))
         return(false);
         
      return(true);
   }  
   
   // system part
   private static void abort(String message)
   {
      // Both abort forms print the banner, then the message or stack trace, then exit with status
      // 0.
      welcome();
      System.out.println(message);
      System.exit(0);  
   }

   private static void abort(Exception e)
   {
      welcome();
      e.printStackTrace(new PrintWriter(System.out, true));
      System.exit(0);  
   }
   


   public String getContentType()
   {
      return type;
   }
   
   
   public static ExImageClient doGet
   (
      URL url
   )
   throws IOException
   {      
      String host = url.getHost() + ":" + (url.getPort() == -1 ? 8802 : url.getPort());      
      String file = url.getFile();
      
      StringBuffer request = new StringBuffer();
      request.append("GET ");
      request.append(file);
      request.append(" HTTP/1.0\n");
      request.append("Host: "); 
      request.append(host);
      request.append('\n');
      request.append('\n');
      return new ExImageClient
         (url.getHost(), url.getPort(), request.toString());
   }

   /**
    * Equals the declared Content-Length even when fewer bytes arrived.
    */
   public int getContentLength()
   {
      return bytes.length;
   }


   public String getCode()
   {
      return retcode;
   }
   
   private static void welcome()
   {
      System.out.print
      (
         "WebCharts3D Image Server Client\n"+
         "Copyright (C) Example Vendor Corp. 1998-2001\n\n"
      );
   }
   
}
