/*
 * Server-side chart applet that gets and returns its off-screen images through an
 * IcResourceManager pool instead of allocating them. Before layout it may check the license once
 * against a remote service. A response other than "ok" is kept as a warning that getLicenseWarning
 * reports. setXmlStyle applies a CHART element, reusing the current diagram when its class
 * matches.
 */
package com.gp.image.server;

import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.ScrollApplet;
import com.gp.webcharts3D.model.ExChartDescription;
import com.gp.webcharts3D.table.ExDiagramTable;
import com.gp.webcharts3D.xml.ExXmlElement;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

public class IcServerChartApplet extends ChartApplet{
	private IcResourceManager rm;
	
		/**
		 * Returns an image to the manager's pool so a later createImage can reuse it.
		 */
		public void recycleImage(Image i) {
			rm.putImage(i);
		}
		public Image createImage(int w, int h){
			return rm.getImage(w,h);
		}	
	private static String uri = "http://www.vendor.example/licenses/verify.cgi";

	private static boolean lnowarn = false;
	public static boolean checklno = true;

	private static boolean verifylic() throws IOException{
		checklno = false;//a verification will be attempted once for application instance
		lnowarn = false;
		// The query carries the license value and this host's IP address.
		InputStream in = 	(new java.net.URL(uri+"?license="+
            							(ScrollApplet.charts.license)+
            								"&address="+
            									(java.net.InetAddress.getLocalHost()).getHostAddress()))
													.openStream();
		int n;
		final StringBuffer sb = new StringBuffer(256);
    	while((n = in.read()) != -1) sb.append((char)n);
		in.close();
		final String response = sb.toString();
		// A case-insensitive "ok" means the license is valid. Any other text becomes the warning,
		// and lnowarn is set so getLicenseWarning returns it.
		if(response.equalsIgnoreCase("ok")) return true;
		ScrollApplet.warning = response;
		lnowarn = true;
		return false;
	}
	private static boolean checklic(){
		// Passes without contacting the service once a check has run, or when the chart settings
		// do not ask for verification or a connection.
		if (!checklno ||
			 !(ScrollApplet.charts.vlic() && ScrollApplet.charts.connect))
			return true;
	    // Locking on the shared static uri string makes the checks run one at a time.
	    synchronized(uri){
			try{
				if(verifylic()) return true;
				return false;
			} catch (java.net.MalformedURLException e) {
					return true;
			} catch (java.io.FileNotFoundException e) {
					return true;
			} catch (java.net.UnknownHostException e) {
					return true;
			} catch (java.io.IOException e) {
					return true;
			}//end catch
		}//end syncronized
	}
	public static String getLicenseWarning(){
		if(!lnowarn) return null;
		return ScrollApplet.warning;
	}
////////////////////////////////////
	public IcServerChartApplet(IcResourceManager r){
		super();
	    rm = r;
	}

	protected void chkInsets(){
		// Layout of the insets goes ahead only when the license check passes.
		if(checklic()) super.chkInsets();
	}
	protected void setXmlStyle(ExXmlElement cd){
	    // Only CHART elements are applied; the CLASS attribute selects the chart description.
	    if(!cd.getTagName().toString().equalsIgnoreCase("CHART")) return;
	    CurrentClass = cd.getAttribute("CLASS").toString();
	    final ExChartDescription key = getChartDescription();
	    // Builds a new diagram when there is none or its class differs. Otherwise it keeps the
	    // diagram, applies the new styles and lays it out again.
	    if((diagram == null) || (!diagram.getClass().equals(key.getDiagramClass())))
	      {setDiagram(getChartDescription().newInst(cd), false);}
	    else
	      {
	        diagram.setStyles(key.newChartStyle(cd));
	        doLayout();
	      }
	    // Table diagrams must rebuild their panel after a style change.
	    if(diagram instanceof ExDiagramTable)
	    	{((ExDiagramTable)diagram).buildPanel();}
	}
}
