/*
 * Handles one image-server request. send() serves a cached image by path; otherwise it dispatches
 * the last path segment to a do* method through a reflection table, and failing that it returns a
 * static resource. HTML resources pass through expand(), which replaces <%KEY%> placeholders using
 * subst(); subst() can render charts, include other resources or report server state. Pages
 * carrying the <%?PASSWORD%> marker, and the cmd, lic and ini commands, go through verifypwd(),
 * which accepts a per-run digest cookie or a password field and otherwise answers with the login
 * page. Each instance wraps one request and response pair, while the command table and digest
 * secret are static and shared.
 */
package com.gp.image.servlet;

import com.gp.image.flash3.LDevice;
import com.gp.image.server.IcDescription;
import com.gp.image.server.IcHashtable;
import com.gp.image.server.IcImageServer;
import com.gp.image.server.IcResourceLocator;
import com.gp.image.server.cache.IcImage;
import com.gp.image.servlet.impl.IcGPServletResponse;
import com.gp.webcharts3D.ScrollApplet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The Request processor class is responsible for execution of all commands
 * including lic, pwd and such. In short, it is CGI module on the java side.
*/
public class IcRequestProcessor {
    /**
     * Used as the cookie name, as the login form field name and as the value of the PASS
     * placeholder, so a login page can name its field through <%PASS%>.
     */
    public static final String WCISPASSWORD = "WCISPASSQADF";

    /**
     * When true, sendImage writes every image from memory in one piece; when false, file-backed
     * images are streamed instead.
     */
    public boolean bSendAtOnce = true;
    protected final IcImageServer server;
    protected final IcServletRequest rqst;
    protected final IcServletResponse response;
	/**
	 * Maps a command name such as "tag.wcis" to its public no-argument do* method; filled once by
	 * initcmds() and shared by all instances.
	 */
	private static Hashtable cmds;
	
	/**
	 * Empty argument and parameter-type arrays shared by every reflective lookup and call, since
	 * all commands take no arguments.
	 */
	private static final Object  []cmdsargs = new Object[0];
	private static final Class [] cmdsclss = new Class [0];

    /**
     * Labels for the demo chart: five rows by seven columns, so getDemoChart emits 35 values.
     */
    final private static String [] rowLabels = new String [] { "Europe","Asia","N. America","S. America","Africa" };
    final private static String [] colLabels = new String [] { "Compaq","Dell","Gateway","IBM","HP", "Micron", "Other" };

    /**
     * Renders the image the request describes and sends HTML rather than the picture: with src
     * true only the image source reference, otherwise a full image tag, both built against
     * hostname(). A failure in getImage becomes an internal-error page and nothing else is sent.
     */
    private void build(boolean src) throws IOException
    {
        IcDescription desc = rqst.newImageSpec(server.properties);

        IcImage image;
        try
        {
            image = server.getImage(desc);
        }
        catch (Exception exc)
        {
            warning(202,htmlEncode(exc.getMessage()));
            return;
        }

        String text = src?image.getImageSrc(hostname()):image.getImageTag(hostname());

        response.setExpires();
        response.send("text/html",text.getBytes());
    }

    /**
     * Resolves a resource name against the virtual-directory table. A name without a leading slash
     * is taken relative to the directory of the current request: for request "/admin/index.html"
     * and name "login.html" the lookup is "/admin/login.html". A name starting with '/' is used as
     * is.
     */
    public IcResourceLocator getResource(String name) 
    {
		if (name.length() == 0 || name.charAt(0) != '/')
		{
			String full_name = _rname();
			int rslash = full_name.lastIndexOf('/');
			
				// fix the uriname so that the name is relative to the resource
				
			if (rslash != -1)
				name = full_name.substring(0,rslash) + "/" + name;
		}
	
		return server.properties.vdTable.getResourcePath(name);
    }

    /**
     * Resolves the current request's own path, with the configured home path standing in for an
     * empty path or "/".
     */
    public IcResourceLocator getResource() 
    {
		return server.properties.vdTable.getResourcePath(_rname());
    }

    /**
     * Looks up the last path segment of the request in the command table and runs the matching
     * method on this instance; for "/charts/tag.wcis" the key is "tag.wcis" and doTag runs.
     * Returns false only when no command matches, so send() falls back to serving a file.
     */
    protected boolean sendCmnd() throws IOException 
    {
		initcmds();
	
		String cname = rqst.getName();
		int lpos = cname.lastIndexOf('/');
		if (lpos != -1) cname = cname.substring(lpos+1);

		if (!cmds.containsKey(cname)) return false;
		
		try
		{
			((Method)cmds.get(cname)).invoke(this,cmdsargs);
		}
		catch (IllegalAccessException exc)
		{
		}
		catch (InvocationTargetException exc)
		{
			// Reflection wraps whatever the command threw; IOException and RuntimeException are
			// unwrapped and rethrown so callers see the command's own exception.
			if (exc.getTargetException() instanceof IOException) 
				throw ((IOException)exc.getTargetException());
			else if (exc.getTargetException() instanceof RuntimeException) 
				throw ((RuntimeException)exc.getTargetException());
		}
		// True once a command matched, whether or not its call completed normally.
		return true;
    }

    /**
     * Normalises the request name to a path with a leading slash: "" and "/" become the configured
     * home path, and "index.html" becomes "/index.html".
     */
    private String _rname()
    {
        String rqname = rqst.getName();

        if (rqname.length() == 0 || (rqname.length() == 1 && rqname.charAt(0) == '/'))
            rqname = server.properties.HOME;

        return rqname.charAt(0) == '/' ? rqname : "/" + rqname;
    }

    public IcServletRequest getRequest() { return rqst; }
    public void doShutdown() throws IOException { response.send("text/html", "Unsupported"); }
    /**
     * Changes the admin password without calling verifypwd; the old password field itself is the
     * check. The new value is written to the configuration first and copied into memory only if
     * that write reports success. Because cookie digests include the password, any earlier login
     * cookie stops matching after a change. Each failure redisplays changepwd.html with its reason
     * as the MESSAGE placeholder.
     */
    public void doPwd() throws IOException
    {
        String oldPwd = rqst.get("opassword");
        String newPwd1 = rqst.get("npassword");
        String newPwd2 = rqst.get("vpassword");

        if (oldPwd == null || !checkpwd(oldPwd))
            response.send("text/html",expand(getResource("changepwd.html").getContents(), "Invalid password"));
        else if (newPwd1 != null && newPwd2 != null && newPwd1.equals(newPwd2))
        {
            if (server.properties.changeFieldTo("Password", newPwd1))
            {
                // Updating the in-memory copy makes checkpwd and verifypwd use the new password at
                // once, before the browser is sent to the root page.
                server.properties.PASSWORD = newPwd1;
                metaeqiv("/");
            }
            else
                response.send("text/html",expand(getResource("changepwd.html").getContents(), "The server was not able to complete your request. No further information is available."));
        }
        else
            response.send("text/html",expand(getResource("changepwd.html").getContents(), "New passwords do not match."));
    }

    /**
     * Sends the image map of the image the request describes as plain text; a rendering failure
     * gives an internal-error page instead.
     */
    public void doMap() throws IOException
    {
        IcDescription desc = rqst.newImageSpec(server.properties);
        IcImage image;

        try
        {
            image = server.getImage(desc);
        }
        catch (Exception exc)
        {
            warning(202,htmlEncode(exc.getMessage()));
            return;
        }

        response.send("text/text", image.getImageMap());
    }

    /**
     * Returns the replacement text for one placeholder key found by expand(); text is the page
     * message shown by MESSAGE. Exact keys use equals, prefixed keys use startsWith with the rest
     * of the key, trimmed, as the argument. Order matters: CHARTLIST and the CHARTS_ keys are
     * tested before the CHARTEX and CHART prefixes, and CHARTEX before CHART, otherwise "CHARTEX
     * 300" would reach getChart with "EX 300". An unknown key is echoed as UNDEFINED KEYWORD.
     */
    protected String subst(String key, String text) throws IOException
    {
        // Keys starting with '?' are markers such as ?PASSWORD that expand to nothing; callers
        // scan for them before expansion. REGISTER and WEBCHARTS3D expand their remaining text
        // again, so nested placeholders there are resolved, and REGISTER yields nothing once the
        // license check passes.
        if (key.length() == 0) return "";
        else if (key.charAt(0) == '?') return "";
        else if (key.equals("CIMG")) return Integer.toString(server.getImageCount());
        else if (key.equals("CSZE")) return Long.toString(server.getMemorySize() / 1024) + "K";
        else if (key.equals("RQST")) return Long.toString(IcServletRequest.request_count);
        else if (key.equals("MESSAGE")) return text;
        else if (key.equals("HOST")) return htmlEncode(rqst.getHeader("host"));
        else if (key.equals("COPY")) return getCopyrightNotice();
        else if (key.equals("PASS")) return WCISPASSWORD;
        else if (key.equals("LIST")) return server.cache.getHTML();
        else if (key.equals("VRSN")) return server.properties.VERSION;
        else if (key.equals("RNDR")) return server.properties.RENDERING == 0 ? "Software" : "Platform";
        else if (key.startsWith("REGISTER")) return ScrollApplet.charts.checkLicenseKey()? "" :expand(key.substring(8).trim());
        else if (key.startsWith("IMAGESERVER")) return "";
        else if (key.startsWith("WEBCHARTS3D")) return expand(key.substring(11).trim());
        else if (key.equals("MINTIMEOUT")) return IcHashtable.formatTimePeriod(server.properties.MINTIMEOUT);
        else if (key.equals("MAXTIMEOUT")) return IcHashtable.formatTimePeriod(server.properties.MAXTIMEOUT);
        else if (key.equals("REFRESH")) return IcHashtable.formatTimePeriod(server.properties.REFRESH);
        else if (key.equals("STORAGE")) return server.properties.SAVE == 0? "File" : "Memory";
        else if (key.equals("MEMORY")) return Long.toString(Runtime.getRuntime().totalMemory() / 1024) + "K";
        else if (key.equals("QSFORM")) return rqst.asFormFields();
        else if (key.equals("YEAR")) return new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());
        else if (key.startsWith("HREF")) return rqst.metaeqiv(key.substring(4).trim());
        else if (key.equals("CHARTS_FREE")) return Integer.toString(server.getFreeCharts());
        else if (key.equals("CHARTS_TOTAL")) return Integer.toString(server.getTotalCharts());
        else if (key.equals("IMAGES_FREE")) return Integer.toString(server.getFreeImages());
        else if (key.equals("IMAGES_TOTAL")) return Integer.toString(server.getTotalImages());
        else if (key.equals("CHARTLIST")) { String [] charts = ScrollApplet.charts.getCharts(); StringBuffer sb = new StringBuffer(); for (int i = 0; i < charts.length; i++) sb.append(charts[i]).append("<BR>"); return sb.toString();}
        else if (key.startsWith("DEMO")) return getDemoChart(rqst, key.substring(4).trim());
        else if (key.startsWith("CHARTEX")) return getChartEx(rqst, key.substring(7).trim());
        else if (key.startsWith("CHART")) return getChart(rqst, key.substring(5).trim());
        else if (key.equals("RESOURCES"))
        {
            // Builds one table row per resource type with its free count. Class names with the
            // plugin package prefix are shortened, so "com.gp.image.plugins.ImX" shows as "X".
            StringBuffer sb = new StringBuffer();

            for (Enumeration e = server.getResourceTypes(); e.hasMoreElements(); )
            {
                String restype = e.nextElement().toString();
                int free_count = server.getFreeResourceCount(restype);

                if (restype.startsWith("com.gp.image.plugins.Im")) restype = restype.substring("com.gp.image.plugins.Im".length());
                sb.append("<tr><td>").append(restype).append("</td><td align=right>").append(free_count).append("</td></tr>\n");
            }

            return sb.toString();
        }
        else if (key.equals("PATH_INFO")) return htmlEncode(rqst.getPathInfo());
        else if (key.equals("CONFFILE"))
        {
			try {
				// Returns the configuration text; a read failure shows the exception text in its
				// place instead of failing the whole page.
				return server.properties.read();
			} catch (IOException exc)
			{
				return exc.toString();
			}
        }
        else if (key.startsWith("FIELD ")) return htmlEncode(rqst.get(key.substring(6).trim()));
		else if (key.startsWith("INCLUDE ")) 
		{
			// Strips "INCLUDE " and resolves the rest like getResource, relative to the current
			// page. The included text is expanded, so its own placeholders are replaced, though
			// MESSAGE there becomes empty because the one-argument expand is used.
			key = key.substring(8).trim();
			
			IcResourceLocator ir = getResource(key);
			try {
				return expand(ir.getContents());
			} catch (FileNotFoundException exc)
			{
				// A missing include leaves a note naming the resource instead of failing the page.
				return "Include file not found: " + ir.toString();
			}
		}
        else return "UNDEFINED KEYWORD: "+key;
    }

    public void doSrc() throws IOException { build(true); }

    /**
     * Base reference that image tags and sources are built against, taken from the request and the
     * server settings.
     */
    private String hostname() { return rqst.getImageRef(server.properties); }

    /**
     * Sends a rendered image with the MIME type looked up from its guid. An unknown type gives an
     * Invalid MIME type page instead, and any IOException from that page is swallowed, so
     * image.free() still runs afterwards in both branches.
     */
    public final void sendImage(IcImage image) throws IOException
    {
        String type = server.properties.mime.getType(image.guid);

        if (type == null)
        {
            try
            {
                warning(200, "GET "+htmlEncode(image.guid));
            }
            catch (IOException exc)
            {
            }
        }
        else
        {
            response.setContentType(type);
            // The length header takes an int, so the image length is narrowed here.
            response.setContentLength((int)image.length());

            if (image.no_cache) response.setExpires();

            IcOutputStream oss = response.getOutputStream();

            // Streaming is used only for file-backed images with bSendAtOnce off; memory images
            // always go out as one byte array.
            if (image.isFileImage() && !bSendAtOnce) oss.putByteStream(image.getByteStream());
            else oss.putBytes(image.getBytes());
        }

        image.free();
    }

    /**
     * Runs a password-protected admin command named by the do field; go names the page to redirect
     * to afterwards. clscache empties the image cache and then redirects, while shutdown sends the
     * redirect before doShutdown writes its reply. Any other value, including none, gives a Bad
     * Request page, where a missing command shows as null because htmlEncode returns null for it.
     */
    public void doCmd() throws IOException
    {
        // verifypwd has already answered with the login page when it returns false, so nothing
        // more may be sent.
        if (!verifypwd()) return;

        String cmd = rqst.get("do");
        String go = rqst.get("go");

        if ("clscache".equalsIgnoreCase(cmd))
        {
            server.cache.destroy();
            metaeqiv(go);
        }
        else if ("shutdown".equalsIgnoreCase(cmd))
        {
            response.metaeqiv(go);
            doShutdown();
        }
        else
            warning(400,"Unknown command: "+htmlEncode(cmd));
    }

    /**
     * Serves the current request path as a static resource, choosing the handling by the MIME type
     * of the lowercased name. HTML is read, gated on the password marker and expanded; other known
     * types are sent as they are; an unknown type gives an Invalid MIME type page.
     */
    public void sendFile() throws IOException
    {
        IcResourceLocator ir= getResource();
        String contenttype = server.properties.mime.getType(ir.toString().toLowerCase());

        // text/html parsing

        try
        {
            if (contenttype == null)
                warning(200, "GET "+htmlEncode(String.valueOf(ir)));
            else if (contenttype.equals("text/html"))
            {
                String contents = ir.getContents();

                // A page containing the <%?PASSWORD%> marker is shown only after login, and the
                // marker itself expands to nothing.
                if (contents.indexOf("<%?PASSWORD%>") != -1)
                    if (!verifypwd()) return;

                response.send("text/html",expand(contents));
            }
            else if (contenttype.equals("application/octet-stream") && response instanceof IcGPServletResponse)
                response.send(null,ir);
            else
                response.send(contenttype,ir);
        }
        catch (FileNotFoundException exc)
        {
            // A missing resource becomes a 201 page, which warning() sends with HTTP status 200.
            warning(201,htmlEncode(ir.toString()));
        }
        catch (RuntimeException exc)
        {
            warning(400, htmlEncode(exc.getMessage()));
        }
    }

    /**
     * Renders the chart for a CHARTEX placeholder. The argument is split on ';' into
     * var;width;height;xstl;xcnt;ratio;rsel;csel;href, each optional from the right, and numbers
     * that fail to parse keep the defaults; for "c1;300;200" var is c1, width 300 and height 200.
     * If var is given, a script after the tag assigns the image element to that JavaScript
     * variable. A rendering failure returns the exception message as the page text.
     */
    private String getChartEx(IcServletRequest rqst, String key)
    {
        IcDescription desc = new IcDescription(server.properties);

        StringTokenizer st = new StringTokenizer(key,";");
        String var = null;
        // An empty argument leaves var null, so no script is appended.
        if (key.length() > 0) var = st.nextToken();
        if (st.hasMoreElements()) try { desc.width = Integer.parseInt(st.nextToken()); } catch (Exception exc) {}
        if (st.hasMoreElements()) try { desc.height = Integer.parseInt(st.nextToken()); } catch (Exception exc) {}
        if (st.hasMoreElements()) desc.xstl = st.nextToken();
        if (st.hasMoreElements()) desc.xcnt = st.nextToken();
        if (st.hasMoreElements()) try { desc.ratio = Integer.parseInt(st.nextToken()); } catch (Exception exc) {}
        if (st.hasMoreElements()) try { desc.rsel = Integer.parseInt(st.nextToken()); } catch (Exception exc) {}
        if (st.hasMoreElements()) try { desc.csel = Integer.parseInt(st.nextToken()); } catch (Exception exc) {}
        if (st.hasMoreElements()) desc.href = st.nextToken();

            // override with request rsel and csel

        if (rqst.get("rsel") != null) try { desc.rsel = Integer.parseInt(rqst.get("rsel")); } catch (Exception exc) {}
        if (rqst.get("csel") != null) try { desc.csel = Integer.parseInt(rqst.get("csel")); } catch (Exception exc) {}

        IcImage image;

        try
        {
            image = server.getImage(desc);
        }
        catch (Exception exc)
        {
            return exc.getMessage();
        }

        return image.getImageTag(hostname()) + (var == null ? "" : "<script language=javascript>" + var + "=document." + image.getID() + "</script>");
    }

    public void doLog() throws IOException
    {
        response.send("text/html", "Unsupported");
    }

    /**
     * Registers the license key from the license field after login; an IOException counts as a
     * failed registration, and the browser is sent to the root page in both outcomes.
     */
    public void doLic() throws IOException
    {
        if (!verifypwd()) return;

        boolean succeeded = false;

        try
        {
            succeeded = server.register(rqst.get("license"));
        }
        catch (IOException exc)
        {
            succeeded = false;
        }

        if (succeeded)
            metaeqiv("/");
        else
            metaeqiv("/");
    }

    /**
     * Sends an HTML error page with a code and description. Codes 201, 202 and 401 keep their own
     * description but go out with HTTP status 200, so warning(201, x) answers status 200 "File not
     * found or empty"; unlisted codes keep their number with "Unknown Error". text is inserted as
     * is, so callers encode it with htmlEncode first.
     */
    public void warning(int code, String text) throws IOException
    {
        String desc = "Unknown Error";

        switch (code)
        {
            case 200: desc = "Invalid MIME type"; break;
            case 201: desc = "File not found or empty"; code = 200; break;
            case 202: desc = "Internal Error"; code = 200; break;
            case 400: desc = "Bad Request"; break;
            case 401: desc = "Unsupported on HTTP port"; code = 200; break;
            case 404: desc = "Object Not Found"; break;
            case 501: desc = "Not Supported - File outside of WCIS area!"; break;
        }

        StringBuffer sb = new StringBuffer();

        sb.append("<html><head><style>BODY{font-family:Verdana, Arial; size:10pt</style><title>Error "+code+" "+desc+"</title></head><body>");
        sb.append("<TABLE WIDTH=400><TR><TD WIDTH=400>\n");
        sb.append("<h2>"+code+" "+desc+"</h2>\n");
        sb.append("<p><small>WebCharts Image Server could not complete your request: " + text + ".\n");
        sb.append("You can click <a href='/' target=_top style='text-decoration: none; color: #008000'>here</a> for more information.</small>");
        sb.append(getCopyrightNotice());
        sb.append("</TD></TR></TABLE>");

        sb.append("</body></html>");

        response.setStatus(code, desc);
        response.send("text/html",sb.toString().getBytes());
    }

    /**
     * Binds one request and its response to the server; an instance serves that one exchange.
     */
    public IcRequestProcessor(IcImageServer server, IcServletRequest request, IcServletResponse response)
    {
        this.server   = server;
        this.rqst     = request;
        this.response=response;
    }

    /**
     * After login, shows the configuration file read from disk inside a pre block.
     */
    public final void doIni() throws IOException
    {
        if (!verifypwd()) return;

        IcResourceLocator ir = IcResourceLocator.getResource(new File(server.properties.getConfFile()));
        response.send("text/html", "<pre>" + ir.getContents() + "</pre>");
    }

    /**
     * Reports an exception as an internal-error page; the RuntimeException class name is cut from
     * its text, so "java.lang.RuntimeException: boom" shows as ": boom".
     */
    public final void warning(Exception exc) throws IOException
    {
        String prefix = "java.lang.RuntimeException";

        String text = exc.toString();
        if (text.startsWith(prefix)) text = text.substring(prefix.length());

        warning(202," Exception <b>"+htmlEncode(text)+"</b> was raised by the server");
    }

    /**
     * Replaces the five characters & < > " ' with entities, so "a<b" becomes "a&lt;b" and the text
     * shows literally in markup and quoted attributes; other characters pass unchanged, and null
     * returns null.
     */
    public static String htmlEncode(String s)
    {
        if (s == null) return null;

        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Expands placeholders with an empty MESSAGE value.
     */
    public String expand(String content) throws IOException
    {
        return expand(content,"");
    }

    public void doTag() throws IOException { build(false); }

    /**
     * Copies content, replacing each <%KEY%> with subst(KEY, message). Nesting is tracked by a
     * count: an inner <% raises it and only the %> that brings it to zero ends the key, so
     * "<%WEBCHARTS3D <%HOST%>%>" hands "WEBCHARTS3D <%HOST%>" unchanged to subst, and only keys
     * that expand their argument again resolve the inner one.
     */
    public String expand(String content, String message) throws IOException
    {
        StringBuffer sb = new StringBuffer();

        for (int p = 0; p < content.length();)
        {
            if (p != content.length() - 1 && content.charAt(p) == '<' && content.charAt(p + 1) == '%')
            {
                p += 2;
                StringBuffer key = new StringBuffer();
                // Short-circuit evaluation means the count drops only at a %>; the loop stops with
                // p on the closing '%' once it reaches zero.
                for (int bracecount = 1; p < content.length() - 1 && (content.charAt(p) != '%' || content.charAt(p + 1) != '>' || --bracecount != 0);)
                {
                    if (content.charAt(p) == '<' && content.charAt(p + 1) == '%') bracecount++;

                    key.append(content.charAt(p++));
                }

                // Steps past both characters of the closing %>.
                if (content.charAt(p) == '%') p += 2; // need  to skip % and >
                else p++;
                sb.append(subst(key.toString(), message));
            }
            else
                sb.append(content.charAt(p++));
        }

        return sb.toString();
    }

    /**
     * Renders the chart for a CHART placeholder from a comma-separated
     * width,height,xstl,xcnt,ratio argument; "400,300" sets width 400 and height 300, and numbers
     * that fail to parse keep the defaults. Returns the image tag, or the exception message if
     * rendering fails.
     */
    private String getChart(IcServletRequest rqst, String key)
    {
        IcDescription desc = new IcDescription(server.properties);
        StringTokenizer st = new StringTokenizer(key, ",");
        if (key.length() > 0)
            try
            {
                desc.width = Integer.parseInt(st.nextToken());
            }
            catch (Exception exc) { }
        if (st.hasMoreElements())
            try
            {
                desc.height = Integer.parseInt(st.nextToken());
            }
            catch (Exception exc) { }
        if (st.hasMoreElements()) desc.xstl = st.nextToken();
        if (st.hasMoreElements()) desc.xcnt = st.nextToken();
        if (st.hasMoreElements())
            try
            {
                desc.ratio = Integer.parseInt(st.nextToken());
            }
            catch (Exception exc) { }

        IcImage image;

        try
        {
            image = server.getImage(desc);
        }
        catch (Exception exc)
        {
            return exc.getMessage();
        }

        return image.getImageTag(hostname());
    }

    /**
     * Returns true when the caller may proceed. An empty configured password, or a cookie equal to
     * digest(password), passes at once. Otherwise the WCISPASSWORD request field is checked: a
     * match sets the digest cookie for later requests, and a miss sends login.html and returns
     * false, showing "Invalid password" only when something was typed.
     */
    public final boolean verifypwd() throws IOException
    {
        // The cookie holds a digest of the password, never the password itself.
        String pwd = server.properties.PASSWORD, cookie = rqst.getCookie(WCISPASSWORD);
        if (!checkpwd(null) && (pwd == null || cookie == null || !cookie.equals(digest(pwd))))
        {
            String epwd = rqst.get(WCISPASSWORD);
            if (!checkpwd(epwd))
            {
                response.send("text/html", expand(getResource("login.html").getContents(),
                        (epwd == null || epwd.length() == 0) ? "" : "Invalid password"));
                return false;
            }
            else
            {
                response.setCookie(WCISPASSWORD, digest(epwd));
            }
        }

        return true;
    }

    /**
     * Drawn once when the class loads, written in base 36, and prefixed to the password in
     * digest().
     */
    private static final String SECRET = Long.toString(new SecureRandom().nextLong(), 36);

    /**
     * A digest of the password that only this run of the server makes, so a cookie neither shows
     * the password nor outlives a restart or a password change.
     */
    private static String digest(String pwd)
    {
        try
        {
            // BigInteger with signum 1 reads the hash as a positive number, and toString(16) gives
            // lower-case hex without leading zeros; both sides of the cookie comparison use this
            // same form.
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest((SECRET + pwd).getBytes("UTF-8"))).toString(16);
        }
        catch (Exception exc)
        {
            throw new RuntimeException(exc.toString());
        }
    }

    /**
     * Compares an entered password with the configured one. A null configured password never
     * matches; an empty one matches only null or empty input, which is why checkpwd(null) in
     * verifypwd means no password is set. Otherwise the match must be exact and case-sensitive.
     */
    private final boolean checkpwd(String epwd)
    {
        String pwd = server.properties.PASSWORD;

        if (pwd == null)
            return false;
        if (pwd.length() == 0)
            if (epwd == null || epwd.length() == 0)
                return true;
            else
                return false;

        if (epwd != null && epwd.equals(pwd))
            return true;
        else
            return false;
    }

	public IcServletResponse getResponse() { return response; }

    /**
     * Sends the server properties and the default device's font list as plain text.
     */
    public void doDbg() throws IOException
    {
        response.send("text/text", server.properties.toString() + "\nLoaded Fonts:" + LDevice.getDefaultInstance().toString());
    }

	/**
	 * Fills the command table on first use. getMethod on the runtime class finds public methods,
	 * declared or inherited, and invoke dispatches virtually, so a subclass override of a do*
	 * method is the one that runs; a missing method becomes a RuntimeException.
	 */
	private void initcmds()
	{
		// Filled under the class lock, so that no thread finds the table half filled.
		synchronized (IcRequestProcessor.class)
		{
			if (cmds == null)
				try {
					cmds = new Hashtable();
					cmds.put("get.wcis",getClass().getMethod("doGet",cmdsclss));
					cmds.put("tag.wcis",getClass().getMethod("doTag",cmdsclss));
					cmds.put("map.wcis",getClass().getMethod("doMap",cmdsclss));
					cmds.put("src.wcis",getClass().getMethod("doSrc",cmdsclss));
					cmds.put("ini.wcis",getClass().getMethod("doIni",cmdsclss));
					cmds.put("cmd.wcis",getClass().getMethod("doCmd",cmdsclss));
					cmds.put("pwd.wcis",getClass().getMethod("doPwd",cmdsclss));
					cmds.put("lic.wcis",getClass().getMethod("doLic",cmdsclss));
					cmds.put("log.wcis",getClass().getMethod("doLog",cmdsclss));
					cmds.put("def.wcis",getClass().getMethod("doDef",cmdsclss));
					cmds.put("dbg.wcis",getClass().getMethod("doDbg",cmdsclss));
					cmds.put("shutdown.wcis",getClass().getMethod("doShutdown",cmdsclss));
				} catch (NoSuchMethodException exc)
				{
					throw new RuntimeException("Method not found internal error: "+exc.getMessage());
		}
			}
	}

    /**
     * Sends an image by its id from the image field or, when that field is absent or empty, by
     * rendering the description in the request.
     */
    public void doGet() throws IOException
    {
        String imageid = rqst.get("image");

        sendImage(imageid != null && imageid.length() > 0? server.getImage(imageid): server.getImage(rqst.newImageSpec(server.properties)));
    }

    /**
     * Entry point for a request. Paths the virtual-directory table marks as image cache are served
     * from the cache under the path without its leading slash, so "/cache/x.png" looks up
     * "cache/x.png"; otherwise a matching command runs, and failing that the path is served as a
     * file.
     */
    public void send() throws IOException
    {
        if (server.properties.vdTable.isImageCache(rqst.getName()))
        {
            sendImage(
                    server.getImage(_rname().substring(1)));
            return;
        }
		
		if (!sendCmnd())
		{
			sendFile();
		}

    }

    /**
     * Passes path through the request's metaeqiv and sends the result through the response's
     * metaeqiv, as done after admin actions.
     */
    public void metaeqiv(String path) throws IOException
    {
        response.metaeqiv(rqst.metaeqiv(path));
    }

    /**
     * Serves the configured home page with the same password-marker check as sendFile, then
     * expands its placeholders.
     */
    public final void doDef() throws IOException
    {
        String content = server.properties.vdTable.getResourcePath(server.properties.HOME).getContents();

        if (content.indexOf("<%?PASSWORD%>") != -1)
            if (!verifypwd()) return;

        response.send("text/html",expand(content));
    }

    /**
     * Builds the DEMO placeholder: a fixed five by seven table of random sales values in the
     * server's tag format, rendered with width,height,xstl taken from the argument. The href
     * template passes the clicked cell's indexes, labels and value to Demo_OnClick, and the script
     * after the tag exposes the image as DemoChart and the data as DemoData.
     */
    private String getDemoChart(IcServletRequest rqst, String key)
    {
        String xml = "";

            // columns

        xml += "<cols>Company";
        for (int i = 0; i < colLabels.length; i++)
            xml += "<COL>"+colLabels[i]+"</>";
        xml += "</>";

            // row labels

        xml += "<rows>Country";
        for (int i = 0; i < rowLabels.length; i++)
            xml += "<ROW>"+rowLabels[i]+"</>";
        xml += "</>";

            // data

        xml += "<DATA>Sales";
        for (int j = 0; j < rowLabels.length; j++)
            for (int i = 0; i < colLabels.length; i++)
                xml += "<VALUE>"+Math.round(Math.random()*1000)+"</>";
        xml += "</>";

        xml += "</>";
        // The opening tag is added last, matching the closing tag appended just before, so the
        // whole table nests inside it.
        xml = "<xml>" + xml;

        IcDescription desc = new IcDescription(server.properties);
        StringTokenizer st = new StringTokenizer(key, ",");
        if (key.length() > 0) try { desc.width = Integer.parseInt(st.nextToken()); } catch (Exception exc) { }
        if (st.hasMoreElements()) try { desc.height = Integer.parseInt(st.nextToken()); } catch (Exception exc) { }
        if (st.hasMoreElements()) desc.xstl = st.nextToken();
        desc.xcnt = xml;
        desc.href = "javascript:Demo_OnClick($colIndex,$rowIndex,'$colLabel','$rowLabel','$value')";

        IcImage image;
        try {
            image = server.getImage(desc);
        } catch (Exception exc) {
            return exc.getMessage();
        }

        return image.getImageTag(hostname())+"<script language=javascript>\n"+
            "   DemoChart=document."+image.getID()+"\n"+
            "   DemoData = \""+xml+"\"\n" +
            "</script>";
    }

    /**
     * Footer HTML whose year range ends at the current year.
     */
    protected String getCopyrightNotice()
    {
        return "<p><hr width=400><ADDRESS>" +
                "<small>Copyright \u00a9 1998-"+new java.text.SimpleDateFormat("yyyy").format(new java.util.Date())+" Sample Vendor, Inc.</small></ADDRESS></p>";
    }
}
