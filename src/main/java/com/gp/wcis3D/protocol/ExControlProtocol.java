/*
 * Handles plain-text control commands for the image server. The client side sends a command name
 * over a socket, and the server side maps that name to an action on the default ExImageServer.
 * send writes a request line of type CNTL, which ExServerConnection passes to cntl; cntl runs
 * process and writes back its reply string. Names are looked up in the cmnd help table, so the
 * order of its entries must match the index constants.
 */
package com.gp.wcis3D.protocol;

import com.gp.image.servlet.IcInputStream;
import com.gp.image.servlet.IcOutputStream;
import com.gp.image.servlet.IcServletRequest;
import com.gp.wcis3D.ExImageServer;

import java.io.IOException;
import java.net.Socket;

public class ExControlProtocol{

   /**
    * Serves as both the help text and the lookup table: each entry starts with a command name
    * padded with spaces, and its position is the index that the constants below are compared
    * against.
    */
   public static final String[] cmnd={

                        "SHUTDOWN    \t- Terminate the server\n",
                        "RESTART     \t- Restart the server\n",
                        "CLRCACHE    \t- Clear image cache\n",
                        "SAVEFILE    \t- Switch image cache mode\n",
                        "SAVEMEM     \t- Switch image cache mode\n"
   };

   /**
    * Each value is the position of the matching cmnd entry; if cmnd is reordered without updating
    * these, one command will trigger another's action.
    */
   private static final int 
                            SHUTDOWN   = 0,
                            RESTART    = 1,
                            CLRCACHE   = 2,
                            SAVEFILE   = 3,
                            SAVEMEM    = 4;


   public static String help(){
           StringBuffer str=new StringBuffer();
           for(int i=0; i<cmnd.length; ++i) str.append(cmnd[i]);
           return str.toString();
   }

   /**
    * Matching ignores case, and the added space stops a prefix from matching a longer name: "save"
    * becomes "SAVE ", which no entry starts with, so it gives -1, while "clrcache" becomes
    * "CLRCACHE " and matches entry 2.
    */
   private static int getCommandIndex(String command){
           command=command.toUpperCase()+" ";
           for(int i=0; i<cmnd.length; ++i) if(cmnd[i].startsWith(command)) return i;
           return -1;
   }

   private static String process(IcServletRequest request){
          // HELP is checked before the lookup because cmnd has no entry for it.
          if (request.getName().equalsIgnoreCase("HELP")) return help();
          ExImageServer server = ExImageServer.getDefaultInstance();
          switch(getCommandIndex(request.getName())){
                  case RESTART:  //restart the web server
                          server.restart();
                          break;
                  case SHUTDOWN:  //shut down the web server
                          server.shutdown();
                          break;
                  case CLRCACHE: // Clear image cache
                          server.cache.destroy();
                          break;
                  case SAVEFILE: // Switch image cache mode
                          // SAVEFILE checks the image directory before setting SAVE to 0; SAVEMEM
                          // sets SAVE to 1 without that check.
                          server.properties.vdTable.checkImageDirectory();
                          server.properties.SAVE=0;
                          break;
                  case SAVEMEM: // Switch image cache mode
                          server.properties.SAVE=1;
                          break;
                  default:
                          return "INVALID COMMAND: "+request.getName()+"\n";
          }
          return "OK";
   }

   public static String send(String host, int port, String str) throws IOException{
          Socket socket = new Socket(host,port);
          try{
               // The blank line after the request line ends the header block, so the receiving
               // side reads a request of type CNTL named str.
               socket.getOutputStream().write(("CNTL "+str+" HTTP/1.0\n\n").getBytes());
               return new IcInputStream(socket).getStrings();
          }
          catch(java.io.IOException io){
                  // An I/O failure is reported through IEB and the method then returns an empty
                  // string; any other exception is returned as its text.
                  ExImageServer.IEB(1032, 'F', "I/O ERROR: "+io.getMessage());
          }
          catch(Exception io){
                  return io.toString();
          }
          finally{
                  try{ socket.close(); } catch(java.io.IOException io){/*not important*/}
          }
          return "";
   }


   public static void cntl(IcOutputStream os, IcServletRequest request)throws IOException{
          os.putString(process(request));
   }

}
