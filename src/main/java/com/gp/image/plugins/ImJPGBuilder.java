/*
 * Image builder that exports JPEG by naming ImJPGExporter as the class its exporter is created
 * from.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImJPGBuilder extends ImImageBuilder {
    public ImJPGBuilder(final IcResourceManager rm) { super(rm); }

    protected Class getExporterClass() {
        return ImJPGExporter.class;
    }
}
