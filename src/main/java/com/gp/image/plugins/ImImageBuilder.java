/*
 * Renders a chart into a raster image taken from the resource manager and hands it to an exporter,
 * which writes a file or returns bytes. newGraphics releases any held image, takes a new one at
 * the given size and returns its Graphics. build paints into that Graphics, and then saveAs or
 * getBytes exports the image and gives it back through release. The constructor creates the
 * exporter once from the class a subclass names, so that class needs an accessible no-argument
 * constructor.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;
import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.table.ExDiagramTable;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////
// For saving of chart applet as image
//////////////////////////////////////////////////////////////////////
abstract public class ImImageBuilder extends ImChartBuilder {
    private Image image;
    /**
     * Scale in percent passed to the exporter by saveAs and getBytes; 100 leaves the size
     * unchanged, and setScaleRatio changes it.
     */
    private int ratio = 100;

    final private ImImageExporter exporter;

    /**
     * build gets href and target for the image map, while the file is written to fileName. release runs
     * even when export fails.
     */
    public void saveAs(final ChartApplet applet, final String fileName, final String href, final String target){
        build(applet, href, target);
        try {
            exporter.saveToFile(image, fileName, ratio);
        } catch (final IOException e) {
            throw new RuntimeException("IOException: "+e.getMessage());
        } finally {
            release();
        }
    }

    /**
     * Returns the image to the manager and clears the field, so a second call does nothing.
     */
    private void release() {
        if ( image != null )
            rm.putImage(image);
        image = null;
    }

    /**
     * Lays out and validates the applet so its components have bounds before build paints them;
     * table diagrams are also refreshed.
     */
    protected void bindTo(final ChartApplet applet){
        applet.doLayout();
        applet.validate();
        if(applet.getDiagram() instanceof ExDiagramTable ) applet.Refresh();
    }

    public ImImageBuilder(final IcResourceManager rm) {
        super(rm);
        exporter = getExporter();
    }

    abstract protected Class getExporterClass();

    public final ImImageExporter getExporter() {
        try {
            return (ImImageExporter)getExporterClass().newInstance();
        } catch (final Exception e) {
          throw new RuntimeException(e.toString());
        }
    }

    public final boolean isRaster() { return true; }

    /**
     * drawMessage fills the image through newGraphics; export uses 100 percent regardless of
     * ratio, and the image stays held until the next newGraphics or release.
     */
    public byte[] getMessage(final int width, final int height, final String[] messages) {
        drawMessage(width, height, messages);
        return exporter.getBytes(image, 100);
    }

    public void setScaleRatio(final int pct) { ratio= pct; }

    public byte[] getBytes(final ChartApplet applet, final String href, final String target) {
        build(applet, href, target);
        try {
            return exporter.getBytes(image, ratio);
        } finally {
            release();
        }
    }

    /**
     * Releasing first gives back any image left from an earlier build before a new one is taken.
     */
    protected Graphics newGraphics(final int width, final int height) {
        release();
        image = rm.getImage(width,height);
        return image.getGraphics();
    }
}
