/*
 * Image builder that exports through ImPNGExporter, the class it names for its exporter to be
 * created from.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImPNGBuilder extends ImImageBuilder {
    public ImPNGBuilder(final IcResourceManager rm) { super(rm); }

    protected Class getExporterClass() {
        return ImPNGExporter.class;
    }
}
