package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;
import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.chart.ExFlashAPI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.IOException;

/**
 *
 <pre>
 *
 * Chart builder for server-side 2D drawing.
 *
 * Server-side applications need to export image.
 * Subclasses paint the chart of a ChartApplet into their own Graphics
 * and export the result.
 *
 * Applications must initialize ChartApplet instance and invoke saveAs(...)
 * to save image. For generating binary data of image, getBytes() can be used.
 * </pre>
 *
 * @see com.gp.image.server.IcResourceManager
 * @see com.gp.image.plugins.ImImageBuilder
 */
abstract public class ImChartBuilder {
    /**
     * Static, so it applies to every builder. When true, build() never builds an image map, even
     * if the Graphics implements ExFlashAPI.
     */
    public static boolean bNoImageMap = false;

    protected final IcResourceManager rm;

    /**
     * Paints the applet, then its diagram component and that component's direct children, into one
     * Graphics from newGraphics. The diagram, its children, unbind and the image map are reached
     * only when the applet reports an empty error message.
     */
    protected final void build(final ChartApplet applet, final String href, final String target ) {
        final int width  = applet.getBounds().width;
        final int height = applet.getBounds().height;

        applet.getStyles().bIsCached = false; // to suppress caching

        // Both scrollbar policies are set before painting, so they are already in effect when
        // paint runs.
        applet.getStyles().         vScrollbarPolicy = 2;
        applet.getStyles().         hScrollbarPolicy = 2;

        final Graphics g = newGraphics(width, height);
        bindTo(applet);
        if ( applet.getStyles().font != null ) g.setFont(applet.getStyles().font.getFont());
        g.setColor(applet.getStyles().foreColor);
        // The diagram is used as an AWT Component below; the cast throws ClassCastException if it
        // is not one.
        final Component c = (Component)applet.getDiagram();
        applet.paint(g);
        // Runs after the applet's own paint and before the diagram is painted over it.
        commit(g);
        if (applet.getErrorMessage().length() == 0) {
            c.paint(g);

            if(c instanceof Container) {
                final Container ctnr = (Container)c;

                // This translation is never undone. It applies to every child painted below, and g
                // is disposed right after.
                g.translate(ctnr.getInsets().left,ctnr.getInsets().top);

                for(int i = 0; i < ctnr.getComponentCount(); ++i)
                    ctnr.getComponent(i).paint(g);
            }
            unbind(applet);
            // The image map is built only with no global opt-out, a Graphics that implements
            // ExFlashAPI, and an applet that asks for a map for href.
            if ( !bNoImageMap && g instanceof ExFlashAPI) {
                if ( applet.needsImageMap(href) ) applet.getDiagram().buildImageMap(
                        ((ExFlashAPI)g).getImageMap(href, target, applet));
            }
        }
        g.dispose();
    }

    abstract public void saveAs(final ChartApplet applet,
                                final String fileName,
                                final String href,
                                final String target );

    protected void bindTo(final ChartApplet applet){}
    protected void unbind(final ChartApplet applet){}

    public ImChartBuilder(final IcResourceManager rm) { this.rm = rm; }

    public void setImageType(final String type) {}
    public boolean isRaster() { return false; }

    /**
     * Set the image size scaling ratio.
     *
     * @param pct
     */
    public void setScaleRatio(final int pct) {}

    final public boolean isVector() { return !isRaster(); }

    /**
     * Draws each message on its own line at x=2, with the baseline at (i+1) font heights. The
     * caller's array is changed in place: the prefix and leading and trailing chars <= ' ' are
     * stripped. A null entry throws.
     */
    void drawMessage(final int width, final int height, final String[] messages) {
        final Graphics g = newGraphics(width, height);
        // Returns without drawing when a subclass provides no Graphics.
        if ( g == null ) return;

        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.black);
        // width-1 and height-1 keep the one-pixel border inside the image.
        g.drawRect(0, 0, width-1, height-1);

        final java.awt.FontMetrics fm = g.getFontMetrics();

        for(int i=0; i<messages.length; i++) {
            if ( messages[i].startsWith("java.lang.RuntimeException:") )
                messages[i] = messages[i].substring("java.lang.RuntimeException:".length());
            while (messages[i].length() > 0 && messages[i].charAt(messages[i].length()-1) <= ' ')
                messages[i] = messages[i].substring(0,messages[i].length()-1);
            while (messages[i].length() > 0 && messages[i].charAt(0) <= ' ')
                messages[i] = messages[i].substring(1);

            g.drawString(messages[i], 2, (i+1)*fm.getHeight());
        }
        g.dispose();
    }

    protected final void rethrow(final java.io.IOException e) {
        // Only the message text is carried over into the RuntimeException.
        throw new RuntimeException("IOException:" + e.getMessage());
    }

    abstract public byte[] getBytes(final ChartApplet applet, final String href, final String target);

    abstract public byte[] getMessage(final int width, final int height,
                                      final String[] msg);

    protected void commit(final Graphics g) {}
    /**
     * Must return a Graphics covering width x height. drawMessage accepts null; build does not.
     */
    abstract protected Graphics newGraphics(final int width, final int height);
}
