/*
 * Serves image requests over GET and POST. Each request and response is wrapped and handed to a
 * request processor backed by the shared image server, which is then asked to collect. The server
 * component is created once, in init, from the servlet context.
 */
package com.gp.image;

import com.gp.image.servlet.IcRequestProcessor;
import com.gp.image.servlet.impl.IcJXServletRequest;
import com.gp.image.servlet.impl.IcJXServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExServletComponent extends HttpServlet{
    private void processRequest(HttpServletRequest sreq, HttpServletResponse sres) throws IOException{
        IcRequestProcessor reader = new IcRequestProcessor(getServer().getServer(),new IcJXServletRequest(sreq), new IcJXServletResponse(sres));
        reader.send();
		// The component throttles gc, so the server's collection does not start on every request.
		getServer().gc();
	}
    public void doPost(HttpServletRequest sreq, HttpServletResponse sres) throws IOException{
        processRequest(sreq,sres);
    }
    public void doGet(HttpServletRequest sreq, HttpServletResponse sres) throws IOException{
        processRequest(sreq,sres);
    }
    public String getServletInfo() {
        return "WebCharts3D Servlet";
    }
    /**
     * Double-checked creation, with the lock on this servlet's Class object.
     */
    private void initServer(){
        if (server == null){
            synchronized (ExServletComponent.class) {
                // The second check stops two threads that both saw null from each creating a
                // component.
                if (server == null){
                    server = ExJSPSupport.newServer(this.getServletContext());
                }
            }
        }
    }

    public void init() throws ServletException{
        super.init();
        initServer();
    }

    public ExServerComponent getServer(){return server;}

    private ExServerComponent server;

}
