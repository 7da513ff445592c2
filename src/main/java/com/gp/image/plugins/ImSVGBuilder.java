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
    public void saveAs(ChartApplet chart, String name, String source, String title) {
        try {
            os = new FileOutputStream(name);
        } catch (IOException e) {
            rethrow(e);
        }
        build(chart, source, title);
    }

    /**
    *CONSTRUCTOR:ImSVGBuilder(IcResourceManager) 
    */
    public ImSVGBuilder(IcResourceManager manager) {
        super(manager);
        bos = new ByteArrayOutputStream(64000);
    }

    public byte[] getMessage(int size, int len, String[] message) {
        os = new ByteArrayOutputStream();
        drawMessage(size, len, message);
        return ((ByteArrayOutputStream) os).toByteArray();
    }

    public byte[] getBytes(ChartApplet chart, String source, String title) {
        bos.reset();
        os = bos;
        build(chart, source, title);
        return ((ByteArrayOutputStream) os).toByteArray();
    }

    protected Graphics newGraphics(int size, int len) {
        try {
            return SDevice.newGraphics(os, size, len);
        } catch (IOException e) {
            rethrow(e);
            return null;
        }
    }
}
