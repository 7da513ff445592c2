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

    private static Class exporterClass;

    protected Class getExporterClass() {
        return (exporterClass != null) ? exporterClass : (exporterClass = loadClass("com.gp.image.plugins.ImWBMPExporter"));
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
