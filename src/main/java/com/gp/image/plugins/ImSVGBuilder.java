/*
 * Renders a chart as SVG into whichever stream os currently holds. saveAs points os at a new file,
 * getBytes at the reused bos buffer, and getMessage at a fresh buffer. Each of them then runs the
 * inherited build or drawMessage, which gets its drawing surface from newGraphics.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;
import com.gp.image.svg.SDevice;
import com.gp.webcharts3D.ChartApplet;

import java.awt.Graphics;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * CLASS: ImSVGBuilder:extends ImChartBuilder
 * 
 */
public final class ImSVGBuilder extends ImChartBuilder {

    private final ByteArrayOutputStream bos;

    private OutputStream os;
    public void saveAs(ChartApplet chart, String name, String href, String target) {
        try {
            os = new FileOutputStream(name);
        } catch (IOException e) {
            rethrow(e);
        }
        build(chart, href, target);
    }

    /**
    *CONSTRUCTOR:ImSVGBuilder(IcResourceManager) 
    */
    public ImSVGBuilder(IcResourceManager manager) {
        super(manager);
        bos = new ByteArrayOutputStream(64000);
    }

    public byte[] getMessage(int width, int height, String[] message) {
        os = new ByteArrayOutputStream();
        drawMessage(width, height, message);
        return ((ByteArrayOutputStream) os).toByteArray();
    }

    public byte[] getBytes(ChartApplet chart, String href, String target) {
        // The buffer is reset before reuse so that bytes from an earlier chart are not returned.
        bos.reset();
        os = bos;
        build(chart, href, target);
        return ((ByteArrayOutputStream) os).toByteArray();
    }

    protected Graphics newGraphics(int width, int height) {
        try {
            // Must run after os is set, since the device writes to the stream held at the time of
            // this call.
            return SDevice.newGraphics(os, width, height);
        } catch (IOException e) {
            rethrow(e);
            return null;
        }
    }
}
