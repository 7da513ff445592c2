package com.gp.image.plugins;

import com.gp.image.server.IcResourceManager;

public class ImJPGBuilder extends ImImageBuilder {
    public ImJPGBuilder(final IcResourceManager rm) { super(rm); }

    private static Class exporterClass;

    protected Class getExporterClass() {
        // Cached statically because this runs from ImImageBuilder's constructor. A missing class
        // becomes NoClassDefFoundError.
        if ( exporterClass != null ) return exporterClass;

        exporterClass = loadClass("com.gp.image.plugins.ImJPGExporter");
        return exporterClass;
    }

    private static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); }
    }
}
