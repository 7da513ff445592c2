/*
 * An image builder that differs from its parent only in naming ImWBMPExporter as the class that
 * writes its images in WBMP format.
 */
package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

/**
 *
 * CLASS: ImWBMPBuilder:extends ImImageBuilder
 * 
 */
public class ImWBMPBuilder extends ImImageBuilder {
	/**
	 * USAGE:CONSTRUCTOR: ImWBMPBuilder(IcResourceManager)
	*/ 
    public ImWBMPBuilder(IcResourceManager manager) {
        super(manager);
    }

    protected Class getExporterClass() {
        return ImWBMPExporter.class;
    }
}
