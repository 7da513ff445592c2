/*
 * An ImImageBuilder whose exporter class is ImGIFExporter; the resource manager is handed
 * unchanged to the base constructor.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImGIFBuilder extends ImImageBuilder {
    public ImGIFBuilder(final IcResourceManager rm) { super(rm); }

    protected Class getExporterClass() {
        return ImGIFExporter.class;
    }
}
