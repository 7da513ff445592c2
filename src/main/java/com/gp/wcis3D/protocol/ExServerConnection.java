/*
 * Serves one accepted socket on its own thread. run wraps the socket in input and output streams
 * and calls process once per request, until process returns false or an I/O error occurs, then
 * closes the socket. Each request is either a CNTL control command sent to ExControlProtocol or an
 * image request handled by ExRequestProcessor against the server cache. start must run before stop
 * or isAlive, because both use the thread that start creates.
 */
package com.gp.wcis3D.protocol;

import com.gp.image.servlet.IcInputStream;
import com.gp.image.servlet.IcOutputStream;
import com.gp.image.servlet.IcServletRequest;
import com.gp.image.servlet.IcServletResponse;
import com.gp.image.servlet.impl.IcGPServletRequest;
import com.gp.image.servlet.impl.IcGPServletResponse;
import com.gp.wcis3D.ExImageServer;

import java.io.IOException;
import java.net.Socket;

public class ExServerConnection implements Runnable{

	 private Socket socket;
	 private Thread thread;
         private ExImageServer server;
 	 /**
 	  * Set from the Connection header of each request; it decides whether run reads another
 	  * request on the same socket.
 	  */
 	 private boolean bKeepAlive=false;
         private IcInputStream is;
         private IcOutputStream os;

         /**
          * Shared by all connections and incremented under the class lock. It grows only when
          * process returns true, so the request that ends a connection is not counted.
          */
         public static long reqcount=0;

         public ExServerConnection(Socket socket){
             this.server     = ExImageServer.getDefaultInstance();
             this.socket     = socket;
         }

	 public void disconnect(){
             if(socket!=null){
                // Flushing first lets buffered response bytes reach the client before the socket
                // is closed.
                try{ if(os!=null) os.flush(); }catch(IOException io){ }
                try{ socket.close(); }catch(IOException io){ }
             }
             socket = null;
         }

         public void stop(){
           if(thread.isAlive()) thread.stop();
           try{ if(socket!=null) socket.close(); socket=null; }catch(IOException io){}
         }

         public void start(){ thread = new Thread(this); thread.start(); }

         private boolean process() throws IOException{
                        IcServletRequest request=null;
                        // The response is built before the request so that a parse failure can
                        // still be answered with a 400 warning.
                        IcServletResponse response = new IcGPServletResponse(os, server.properties.HTTP);
                        try{ request = new IcGPServletRequest(is); }
                        catch(Exception e){
                          //call warning
                          new ExRequestProcessor(server.cache, request, response).warning(400, e.getMessage());
                          return false;
                        }

                        if(request.getRequestType()==null) return false;

                        if (server.properties.TRACE) {
                        	String trace = request.toString();
                        	// A trailing newline is removed so the trace entry does not end with
                        	// an empty line.
                        	if(trace.length()>0 && trace.charAt(trace.length()-1)=='\n') trace = trace.substring(0, trace.length()-1);
                        	ExImageServer.IEB(4098, 'I', trace);
                        }

                        String connection = request.getHeader("Connection");
                        bKeepAlive = (connection!=null) && (connection.equalsIgnoreCase("Keep-Alive"));
                        // Keep-alive needs both a Keep-Alive header and a configured protocol
                        // other than HTTP/1.0; otherwise the response carries Connection: Close.
                        if( server.properties.HTTP.equalsIgnoreCase("HTTP/1.0") ) bKeepAlive=false;
                        if(!bKeepAlive) response.setHeader("Connection", "Close");

                        if(request.getRequestType().equals("CNTL")){
                           //this is a control session.
                           ExControlProtocol.cntl(new IcOutputStream(socket.getOutputStream()), request);
                           return false;
                        }
                        //this is a normal image request
                        new ExRequestProcessor(server.cache, request, response).send();
                        return bKeepAlive;
         }

	 public void run(){
                try{
                  is = new IcInputStream(socket);
                  os = new IcOutputStream(socket);
                  // Output tracing follows the same TRACE setting used for request tracing.
                  os.bTrace = server.properties.TRACE;
                  // stop and disconnect set socket to null, which ends this loop.
                  while((socket!=null) && process()) synchronized(ExServerConnection.class){ ++reqcount; }
                }catch(java.io.IOException io){ }
                disconnect();
          }

	  public boolean isAlive() { return thread.isAlive(); }

}
