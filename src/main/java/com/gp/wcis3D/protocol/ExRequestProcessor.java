/*
 * Extends the base request processor with server-specific behaviour: warnings also go to the
 * server log, the log file can be viewed as an HTML table, the server can be shut down over a
 * request, and template variables for traffic counters and server state are resolved. doLog and
 * doShutdown act only when verifypwd passes. subst passes any variable it does not handle to the
 * base class.
 */
package com.gp.wcis3D.protocol;

import com.gp.image.server.IcImageServer;
import com.gp.image.server.IcResourceLocator;
import com.gp.image.servlet.IcInputStream;
import com.gp.image.servlet.IcOutputStream;
import com.gp.image.servlet.IcRequestProcessor;
import com.gp.image.servlet.IcServletRequest;
import com.gp.image.servlet.IcServletResponse;
import com.gp.wcis3D.ExImageServer;
import com.gp.wcis3D.ExServerLog;

import java.io.IOException;
import java.io.InputStream;

public class ExRequestProcessor extends IcRequestProcessor{

        public ExRequestProcessor(IcImageServer server, IcServletRequest request, IcServletResponse response){
           super(server, request, response);
        }

        public final void warning(int code, String message) throws IOException{
           super.warning(code, message);
           // The base warning runs first, then the same code and message are recorded as a log
           // event.
           ExImageServer.getDefaultInstance().log.event(Integer.toString(code), message);
        }

        public final void doLog() throws IOException{
           if(!verifypwd()) return;
           ExImageServer server = ExImageServer.getDefaultInstance();
           IcResourceLocator resource = IcResourceLocator.getResource(server.log.getFile());
           // Flushing before reading lets the page include entries still buffered in the log.
           server.log.flush();
           StringBuffer buf = new StringBuffer();
           buf.append("<HTML>\n<HEAD>\n<style>\nTD { font-family: Verdana, Arial; font-size:10pt;}\n</style>\n<title>"+
                      resource.asFile().getName()+"</title></head>").append("<body>\n<table>\n<TR><TD>\n");
           InputStream is = resource.getInputStream();
           int column=0,c;
           // one table row per log line, one cell per comma-separated field; long fields are cut at 48 chars
           while( (c=is.read())!=-1 ){
                  // A newline closes the row and a comma closes the cell; both reset column, so
                  // the length limit applies to each field.
                  if(c=='\n') { column=0; buf.append("</TD></TR>\n<TR><TD>"); continue;}
                  if(c==',')  { column=0; buf.append("</TD><TD>"); continue;}
                  // Columns 0 to 47 are copied, so a field keeps at most 48 characters. On the
                  // 49th, "..." is added and the rest of the whole line, including later fields,
                  // is read and dropped. column is set to -1 so that the increment below starts
                  // the new row at 0.
                  if(column < 48){
                      // Angle brackets and ampersands are escaped so log text cannot break the
                      // markup; each still counts as one column.
                      if(c=='<') buf.append("&lt;"); else
                      if(c=='>') buf.append("&gt;"); else
                      if(c=='&') buf.append("&amp;"); else
                      buf.append((char)c);
                  } else
                  if(column==48){ buf.append("..."); while( (c!=-1) && (c!='\n') ) c=is.read(); column=-1; buf.append("</TD></TR>\n<TR><TD>"); }
                  ++column;
           }
           is.close();
           // This closes the row opened after the last newline, along with the table.
           buf.append("</TD></TR>\n</TABLE></BODY></HTML>");
           response.send("text/html", buf.toString());
        }


        public void doShutdown() throws IOException{
          if(!verifypwd()) return;
          ExImageServer.getDefaultInstance().shutdown();
        }

        protected String subst(String var, String val) throws IOException{
           ExImageServer server = ExImageServer.getDefaultInstance();
           // Empty names and names starting with '?' expand to nothing. IMAGESERVER is 11
           // characters long, so "IMAGESERVERXYZ" passes the remainder "XYZ" and the same value to
           // expand.
           if((var.length()==0)||(var.charAt(0)=='?')) return "";
           else if(var.equals("RCVD")) return Long.toString(IcInputStream.bytes_received);
           else if(var.equals("SENT")) return Long.toString(IcOutputStream.bytes_sent);
           else if(var.equals("ACNT")) return Integer.toString(server.active_connections());
           else if(var.equals("TIME")) return ExServerLog.getSTDDate(server.stamp);
           else if(var.equals("LOGF")) return server.log.getFile().getName();
           else if(var.startsWith("IMAGESERVER")) return expand(var.substring(11), val);
           else if(var.startsWith("WEBCHARTS3D")) return "";
           return super.subst(var,val);
        }

}
