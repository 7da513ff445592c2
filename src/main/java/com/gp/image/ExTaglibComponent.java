/*
 * A JSP body tag that writes, at the end of the tag, either an applet element or an image tag for
 * a chart, chosen by type. Non-empty body text replaces the chart contents, wrapped in an xml
 * element. One server component per web application is kept in application scope under WC3D and
 * created on first use. Image output fills a description from the tag attributes and asks the
 * server for the tag, pointing at a getimage page under the base path.
 */
package com.gp.image;

import com.gp.image.server.IcDescription;

import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;


public class ExTaglibComponent extends BodyTagSupport
{
    private int width = 400;
    private int height = 300;
	private String xstl = "<CHART class='BAR CHART'/>";  
	private String xcnt = "";
	private String href = "";
	private String target = "";
	/**
	 * APPLET, in any case, switches to applet output; any other value is passed to the server as
	 * the image type.
	 */
	private String type = "PNG";
	private String base = "/WebCharts3D";
	/**
	 * In applet output -1 omits the selection parameter; image output passes the value on
	 * unchanged.
	 */
	private int csel = -1;
	private int rsel = -1;
	private static final String WC3D = "WCIS3D";
	private String appletID = "Chart";

    /**
     * Looks up the application attribute, rechecking it under the class lock before creating one.
     * An existing server gets a throttled gc on each call; a newly created one does not.
     */
    private ExServerComponent getServer() {
		ExServerComponent server = (ExServerComponent) ((PageContext) pageContext).getAttribute(WC3D, PageContext.APPLICATION_SCOPE);
		if (server == null) {
			synchronized (ExTaglibComponent.class) {
				server = (ExServerComponent) ((PageContext) pageContext).getAttribute(WC3D, PageContext.APPLICATION_SCOPE);
				if (server == null) {
					server = ExJSPSupport.newServer(((PageContext) pageContext).getServletContext());
					((PageContext) pageContext).setAttribute(WC3D, server, PageContext.APPLICATION_SCOPE);
				}
			}
		} else {
			server.gc();
		}
		return server;
    }

    private void doRenderImage(Writer out) throws IOException {
		ExServerComponent server = getServer();
		IcDescription image = ((ExServerComponent) server).newImageSpec();
		image.width = width;
		image.height = height;
		image.type = type;
		image.xstl = xstl;
		image.xcnt = xcnt;
		image.href = href;
		image.target = target;
		image.rsel = rsel;
		image.csel = csel;
		// The prefix handed to the server ends with image=, followed by nothing, so the server
		// receives it ready for an image id.
		out.write(server.getImageTag(image,getRealBase()+"/jsp/getimage.jsp?image="));
	}
	
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getAppletId() {
		return appletID;
	}

	public void setAppletId(String id) {
		this.appletID = id;
	}

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}
	/**
	 * Resolves base against the request URI; for a malformed URL or a non-HTTP request, base is
	 * returned unchanged.
	 */
	private String getRealBase() {
		ServletRequest req = ((PageContext) pageContext).getRequest();
		if (req instanceof HttpServletRequest) {
			try {
				return new URL(new URL(((HttpServletRequest)req).getRequestURI()),base).toExternalForm();
			} catch (MalformedURLException e) {
				return base;
			}
		}
		return base;
	}
	private void doRenderApplet(Writer out) throws IOException {
		StringBuffer buf = new StringBuffer();
		buf.append("<APPLET code=\"com.gp.webcharts3D.ChartApplet.class\" ")
			.append("width=\"").append(width).append("\" height=\"").append(height).append("\"\n\t")
			.append(" name=\"").append(getAppletId()).append("\" ID=\"").append(getAppletId()).append("\"\n\t")
			.append(" CODEBASE=\"").append(getRealBase()).append("\" ARCHIVE=\"WebCharts.jar\" CABBASE=\"WebCharts.cab\" MAYSCRIPT>\n")
			.append("\t<PARAM NAME=FiresScriptEvents VALUE=true>\n")
			.append("\t<PARAM NAME=\"SAMPLE\"          VALUE='").append(xcnt.length()==0 ? "True" : "False").append("'>\n")
			.append("\t<PARAM NAME=\"XmlStyle\"        VALUE=\"").append(xstl.replace('"','\'')).append("\">\n");
		if (xcnt.length()>0)
			buf.append("\t<PARAM NAME=\"XmlContents\"     VALUE=\"").append(xcnt.replace('"','\'')).append("\">\n");
		if (csel!=-1)
			buf.append("\t<PARAM NAME=\"colSelection\"    VALUE='").append(csel).append("'>\n");
		if (rsel!=-1)
			buf.append("\t<PARAM NAME=\"rowSelection\"    VALUE='").append(rsel).append("'>\n");
		// A javascript: href becomes OnClick; any other non-empty href becomes OnClickSource, and
		// only in that case is a non-empty target emitted.
		if (href.startsWith("javascript:"))
			buf.append("\t<PARAM NAME=\"OnClick\" VALUE=\"").append(href.replace('"','\'')).append("\">\n");
		else if (href.length()>0) {
			buf.append("\t<PARAM NAME=\"OnClickSource\"   VALUE=\"").append(href.replace('"','\'')).append("\">\n");
			if (target.length()>0)
				buf.append("\t<PARAM NAME=\"OnClickTarget\"   VALUE=\"").append(target).append("\">\n");
		}
		buf.append("\t</APPLET>\n");
		out.write(buf.toString());
	}
    public int doEndTag() throws JspException {
		String body = getBodyContent()==null ? null : getBodyContent().getString();
		// Body text, when present, overrides the xcnt attribute.
		if (body!=null && body.length()>0) {
			setXcnt("<xml>"+body+"</>");
		}
		try {
			// With a body, output goes to the enclosing writer, because the body content buffer is
			// not itself written to the page.
			JspWriter out = getBodyContent()==null ? pageContext.getOut() : getBodyContent().getEnclosingWriter();
			if (type.equalsIgnoreCase("APPLET"))
				doRenderApplet(out);
			else
				doRenderImage(out);
		} catch(IOException e) {
			 throw new JspException(e.toString());
		}
		return SKIP_BODY;
    }
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

	public String getXcnt() {
		return xcnt;
	}

	public void setXcnt(String xcnt) {
		this.xcnt = xcnt;
	}

	public int getRsel() {
		return rsel;
	}

	public void setRsel(int rsel) {
		this.rsel = rsel;
	}

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
	public String getXstl() {
		return xstl;
	}

	public void setXstl(String xstl) {
		this.xstl = xstl;
	}

	public int getCsel() {
		return csel;
	}

	public void setCsel(int csel) {
		this.csel = csel;
	}


}
