/*
 * Renders a chart as Flash output. saveAs, getBytes or getMessage first choose the stream held in
 * os, which is a file, the reused bos buffer or a fresh buffer. The inherited build or drawMessage
 * then gets a drawing context on that stream from newGraphics. commit calls FGraphics.commit on a
 * context and turns an IOException into a RuntimeException.
 */
package com.gp.image.plugins;

import com.gp.image.flash3.LDevice;
import com.gp.image.flash3.awt.FGraphics;
import com.gp.image.flash3.io.FByteArrayOutputStream;
import com.gp.image.flash3.io.FFileOutputStream;
import com.gp.image.flash3.io.FOutputStream;
import com.gp.image.server.IcResourceManager;
import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.chart.Ex3DComboDiagram;

import java.awt.Graphics;
import java.io.IOException;

/**
 *
 * CLASS: ImSWFBuilder:extends ImChartBuilder
 * 
 */
public final class ImSWFBuilder extends ImChartBuilder {

    private final FByteArrayOutputStream bos;
    private FOutputStream os;

    /**
     * Set by mark before each build; newGraphics reads it to decide whether to call doCloseShape.
     */
    private boolean bDoCloseShape = false;
    public void saveAs(ChartApplet chart, String name, String href, String target) {
        // mark runs before the stream is opened and before build, so newGraphics sees the flag
        // value for this chart.
        mark(chart);
        try {
            os = new FFileOutputStream(name);
        } catch (IOException e) {
            rethrow(e);
        }
        build(chart, href, target);
    }
    /**
    *CONSTRUCTOR:ImSWFBuilder(IcResourceManager) 
    */
    public ImSWFBuilder(IcResourceManager manager) {
        super(manager);
        bos = new FByteArrayOutputStream(64000);
    }

    private void mark(ChartApplet chart) {
        bDoCloseShape = chart.getDiagram() instanceof Ex3DComboDiagram;
        bDoCloseShape = false;
    }
    public byte[] getMessage(int width, int height, String[] message) {
        os = new FByteArrayOutputStream();
        drawMessage(width, height, message);
        try {
            return ((FByteArrayOutputStream) os).toByteArray();
        } catch (IOException e) {
            rethrow(e);
            return null;
        }
    }

    public byte[] getBytes(ChartApplet chart, String href, String target) {
        mark(chart);
        // The shared buffer is reset so that it returns only this chart's bytes.
        bos.reset();
        os = bos;
        build(chart, href, target);
        try {
            return ((FByteArrayOutputStream) os).toByteArray();
        } catch (IOException e) {
            rethrow(e);
            return null;
        }
    }

    protected void commit(Graphics g) {
        try {
            ((FGraphics) g).commit();
        } catch (IOException e) {
            throw new RuntimeException("IOException:" + e.getMessage());
        }
    }

    protected Graphics newGraphics(int width, int height) {
        FGraphics out = null;
        try {
            // Uses os as it stands when build asks for a context, so the stream must be chosen
            // first.
            out = LDevice.newGraphics(os, width, height);
        } catch (IOException e) {
            rethrow(e);
            return null;
        }
        if (bDoCloseShape)
            out.doCloseShape(false);

        return out;
    }
}
