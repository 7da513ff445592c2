package com.gp.image.server;

import com.gp.webcharts3D.ChartApplet;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;

/**
 * <p>Contains a description of an <b>image</b> and provides methods for
 * configuring objects of type {@link com.gp.webcharts3D.ChartApplet ChartApplet}.
 * </p>
 */
public class IcDescription
{
    //==============================================================================
    //Fields
    //region
    private final IcProperties properties;
    /**
     * <p>The XML diagram/contents for a chart.</p>
     */
    public String xcnt = new String();

    /**
     * <p>The XML style for a chart.  May be used to
     * format axis, title, labels, legend and tables.</p>
     */
    public String xstl = new String();
    /**
     * <p>Specifies an output image format for a chart.</p>
     */
    public String type = "PNG";
    /**
     * <p>The width in pixels for a chart.</p>
     */
    public int width = 300;
    /**
     * <p>The height in pixels for a chart.</p>
     */
    public int height = 300;
    /**
     * <p>Specifies which row to select for a simple chart, or -1 in which case no row is selected.</p>
     */
    public int rsel = -1;
    /**
     * <p>Specifies which column to select for a simple chart, or -1 in which case no column is selected.</p>
     */
    public int csel = -1;
    /**
     * <p>Specifies the file name of a background image for a chart.
     * If this field is blank, no background image is set.</p>
     */
    public String bgimage = new String();
    /**
     * <p>Specifies a url to be linked to a chart.</p>
     */
    public String href = new String();
    /**
     * <p>Specifies an HTML target frame for a chart.</p>
     */
    public String target = new String();
    /**
     * <p>Specifies the amount of sampling to be used for image output,
     * limited to 1..1000.  Default is 100.
     * </p>
     */
    public int ratio = 100;
    /**
     * <p>Specifies whether caching is to be skipped for this image.  Default is false.
     * </p>
     */
    public boolean no_cache = false;
    /**
     * <p>If true will output an HTML page containing the chart. Otherwise
     * the image will be output as binary data only.  Default is false.
     * </p>
     */
    public boolean html = false;
    //endregion
    //==============================================================================
    //Methods
    //region
    /**
     * <p>Returns the hash code of this IcDescription object.</p>
     */
    public int hashCode()
    {
        return xcnt.hashCode()
            | xstl.hashCode()
            | type.hashCode()
            | width
            | height
            | rsel
            | csel
            | href.hashCode()
            | target.hashCode()
            | bgimage.hashCode()
            | ratio
            | Boolean.hashCode(no_cache)
            | Boolean.hashCode(html)
            ;
    }
    /**
     * <p>Converts the fields of an {@link IcQueryString IcQueryString}
     * parameter list to properties of this IcDescription.</p>
     */
    public void fromQueryString(IcQueryString qs)
    {
        Enumeration keys = qs.keys();
        String key;
        String value;
        while (keys.hasMoreElements())
        {
            key = keys.nextElement().toString();
            value = qs.get(key);
            if (key.equalsIgnoreCase("width"))
                width = Integer.parseInt(value);
            if (key.equalsIgnoreCase("height"))
                height = Integer.parseInt(value);
            if (key.equalsIgnoreCase("xcnt"))
                xcnt = value;
            if (key.equalsIgnoreCase("xstl"))
                xstl = value;
            if (key.equalsIgnoreCase("ucnt"))
                this.ucnt(value);
            if (key.equalsIgnoreCase("ustl"))
                this.ustl(value);
            if (key.equalsIgnoreCase("type"))
                type = value;
            if (key.equalsIgnoreCase("href"))
                href = value;
            if (key.equalsIgnoreCase("target"))
                target = value;
            if (key.equalsIgnoreCase("bgimage"))
                bgimage = value;
            if (key.equalsIgnoreCase("rsel"))
                rsel = Integer.parseInt(value);
            if (key.equalsIgnoreCase("csel"))
                csel = Integer.parseInt(value);
            if (key.equalsIgnoreCase("ratio"))
            {
                int iratio = Integer.parseInt(value);
                iratio = Math.max(1,iratio);
                iratio = Math.min(1000,iratio);
                ratio = iratio;
            }
            if (key.equalsIgnoreCase("no_cache"))
            {
                no_cache = value.equalsIgnoreCase("true");
            }
            if (key.equalsIgnoreCase("html"))
            {
                html = value.equalsIgnoreCase("true");
            }
        }
    }

    String loadURL(String location)
    {
        String retval;
        int x = location.indexOf(':');
        String scheme = (x != -1) ? location.substring(0, x) : new String();

        if (scheme.equalsIgnoreCase("wcis"))
        {
            retval = properties.getProperty(location.substring(5));
        }
        else
        {
            IcURIExtensionInterface comp = properties.urTable.getProtocol(scheme);
            if (comp != null)
                retval = comp.xml(location.substring(x + 1));
            else
            {
                if (scheme.length() != 0)
                {
                    retval = loadHTTP(location);
                }
                else
                {
                    retval = loadFILE(location);
                }
            }
        }
        return retval;
    }
    /**
     * <p>Specifies a URL which corresponds to the XML contents to be set
     * for the {@link com.gp.webcharts3D.ChartApplet ChartApplet} managed by this
     * Description.  This method operates as a convenience for setting the
     * {@link #xcnt xcnt} property of this Description when the
     * <i>XML contents</i> may rather be specified by specifying the URI.</p>
     */
    public void ucnt(String location)
    {
        xcnt = loadURL(location);
    }
    /**
     * <p>Returns a boolean value indicating whether this IcDescription
     * object exactly equals the specified IcDescription</p>
     */
    public boolean equals(Object o)
    {
        if (this == o || (o instanceof IcDescription && this.equalsTo((IcDescription) o)))
            return true;
        return false;
    }
    /**
     * <p>Returns a string describing this IcDescription object,
     * containing property assignments separated by the ampersand character.</p>
     */
    public String asString()
    {
        StringBuffer retval = new StringBuffer();
        retval.append("type=").append(type);
        if (width != 300)
            retval.append("&width=").append(width);
        if (height != 300)
            retval.append("&height=").append(height);
        if (xcnt.length() != 0)
            retval.append("&xcnt=").append(URLEncoder.encode(xcnt));
        if (xstl.length() != 0)
            retval.append("&xstl=").append(URLEncoder.encode(xstl));
        if (rsel != -1)
            retval.append("&rsel=").append(rsel);
        if (csel != -1)
            retval.append("&csel=").append(csel);
        if (bgimage.length() != 0)
            retval.append("&bgimage=").append(URLEncoder.encode(bgimage));
        if (href.length() != 0)
            retval.append("&href=").append(URLEncoder.encode(href));
        if (target.length() != 0)
            retval.append("&target=").append(URLEncoder.encode(target));
        if (ratio != 100)
            retval.append("&ratio=").append(ratio);
        if (no_cache)
            retval.append("&no_cache=true");
        if (html)
            retval.append("&html=").append(html); //output only if not false
        return retval.toString();
    }
    /**
     * <p>Sets the size of the specified {@link com.gp.webcharts3D.ChartApplet ChartApplet}
     * to the width and height of the Description, and sets the XML contents and
     * XML style to the attributes of the Description.</p>
     */
    public void setProperties(ChartApplet app)
    {
        app.setSize(width, height);
        if (xstl.length() != 0)
            app.setXmlStyle(xstl);
        else
            app.UseSampleDiagram();
        if (xcnt.length() != 0)
            app.setXmlContents(xcnt);
        else
            app.UseSampleContents();
        if (rsel != -1)
            app.setRowSelection(rsel);
        if (csel != -1)
            app.setColSelection(csel);
        //Background Image
        if (bgimage.length()>0)
        {
            try
            {
                java.awt.Toolkit toolkit=java.awt.Toolkit.getDefaultToolkit();
                // a file under the server's directories, as a plain ucnt path is
                java.awt.Image image=toolkit.getImage(properties.mapFILE(bgimage).getPath());
                app.setBackgroundImage(image);
            }
            catch(Exception e)
            {
                throw new RuntimeException(e.toString());
            }
        }
    }

    /**
     * <p>Creates a new empty IcDescription object.</p>
     */
    public IcDescription(IcProperties prp)
    {
        properties = prp;
        type=prp.TYPE;
    }
    /**
     * <p>Creates an IcDescription object and initializes it
     * from the property-name list of specified String.</p>
     */
    public IcDescription(IcProperties prp, String query)
    {
        this(prp);
        fromString(query);
    }
    /**
     * <p>Initializes an IcDescription from the property-name list
     * in the specified String.</p>
     */
    public void fromString(String query)
    {
        IcQueryString qs = query == null ? null : new IcQueryString(query);
        if (qs != null)
            fromQueryString(qs);
    }

    /**
     * <p>Specifies a URL which corresponds to the XML style to be set
     * for the chart; sets the {@link #xstl xstl} property.</p>
     */
    public void ustl(String location)
    {
        xstl = loadURL(location);
    }

    /**
     * <p>Compares the properties of this IcDescription to the
     * specified IcDescription.</p>
     */
    private boolean equalsTo(IcDescription desc)
    {
        if (xcnt.equals(desc.xcnt)
            && xstl.equals(desc.xstl)
            && type.equals(desc.type)
            && width == desc.width
            && height == desc.height
            && rsel == desc.rsel
            && csel == desc.csel
            && href.equals(desc.href)
            && target.equals(desc.target)
            && bgimage.equals(desc.bgimage)
            && ratio == desc.ratio
            && no_cache == desc.no_cache
            && html == desc.html
            )
            return true;
        else
            return false;
    }
    String loadHTTP(String location)
    {
        try
        {
            URL url = properties.mapHTTP(location);
            return loadStream(url.openStream());
        }
        catch (MalformedURLException mue)
        {
            throw new RuntimeException("Invalid URL:"+location);
        }
        catch (IOException ioe)
        {
            throw new RuntimeException("Failed to open:"+location+". "+ioe.toString());
        }
    }
    String loadFILE(String location)
    {
        try
        {
            return loadStream(new FileInputStream(properties.mapFILE(location)));
        }
        catch (FileNotFoundException fnfe)
        {
            throw new RuntimeException("File not found:"+properties.mapFILE(location).getAbsolutePath());
        }
    }

    private String loadStream(InputStream input)
    {
        Reader reader;
        try
        {
            reader = properties.encoding == null ?
                new InputStreamReader(input)://reads in platform default encoding
                new InputStreamReader(input, properties.encoding);//use user defined encoding
        }
        catch(UnsupportedEncodingException ee)
        {
            throw new RuntimeException("Unsupported Encoding: "+properties.encoding);
        }
        reader = new BufferedReader(reader);
        StringBuffer text = new StringBuffer();
        try
        {
            int c;
            while ((c = reader.read()) != -1)
                text.append((char) c);
            reader.close();
        }
        catch (IOException ex)
        {
            throw new RuntimeException("IOException:" + ex.getMessage());
        }
        return text.toString();
    }

    //endRegion
}
