package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImGIFBuilder extends ImImageBuilder {
    public ImGIFBuilder(final IcResourceManager rm) { super(rm); }

    private static Class exporterClass;

    /**
     * Cached statically because this runs from ImImageBuilder's constructor. If the class cannot
     * be found, NoClassDefFoundError is thrown.
     */
    protected Class getExporterClass() {
        if ( exporterClass != null ) return exporterClass;

        exporterClass = loadClass("com.gp.image.plugins.ImGIFExporter");
        return exporterClass;
    }

    private static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); }
    }
}
