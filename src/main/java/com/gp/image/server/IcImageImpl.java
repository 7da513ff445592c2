/*
 * Creates off-screen AWT images through one of two subclasses, chosen once by newImpl. The
 * Frame-backed IcHardwareImageImpl is used only when pforce is true and java.awt.graphicsenv names
 * neither of the two listed environments. Otherwise the software implementation is returned.
 */
package com.gp.image.server;

import java.awt.Image;
import java.util.Properties;

public abstract class IcImageImpl
{
    public static final String geVal12 = "com.gp.java2d.ExGraphicsEnvironment";
    public static final String geVal14 = "com.gp.java2d.ExHeadlessGraphicsEnvironment";
    public static final String geKey = "java.awt.graphicsenv";
    public static final String fpKey = "java.awt.fonts";

    public abstract Image createImage(int w, int h);

    private static IcImageImpl newSoftwareImpl()
    {
        return new IcSoftwareImageImpl();
    }

    private static void setProperty(String key, String value)
    {
        // System.getProperties returns the live property set, and setProperties installs it again
        // after the new key is added.
        Properties p = System.getProperties();
        p.put(key, value);
        System.setProperties(p);
    }

    public static IcImageImpl newImpl(boolean pforce)
    {
        if (isPlatform(pforce))
        {
            return newPlatformImpl();
        }        else
        {
            // Before the software implementation is built, java.awt.fonts is set to the current
            // directory, but only when it is unset or empty.
            if (System.getProperty(fpKey) == null || System.getProperty(fpKey).length() == 0)
                setProperty(fpKey, ".");
            return newSoftwareImpl();
        }
    }

    private static boolean isExGraphicsEnvironment(String ge)
    {
        if (ge != null && (ge.equals(geVal12) || ge.equals(geVal14)))
            return true;
        return false;
    }
    public static boolean isPlatform(boolean pforce)
    {
        // A null graphicsenv property counts as not one of the listed environments, so a forced
        // request then gets the platform implementation.
        return pforce && !isExGraphicsEnvironment(System.getProperty(geKey));
    }

    private static IcImageImpl newPlatformImpl()
    {
        return new IcHardwareImageImpl();
    }
}
