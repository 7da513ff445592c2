/*
 * Keeps format names per MIME type on top of IcMap, and getAliases returns whatever was stored for
 * a type as a Vector.
 */
package com.gp.image.server;

import java.util.Vector;

public class IcFMTable extends IcMap
{
    public Vector getAliases(String mimetype)
    {
        return (Vector) _get(mimetype);
    }

    public void define(String mimetype)
    {
        _defineMulti(mimetype);
    }

    public void define(String mimetype, String fmt)
    {
        _add(mimetype, fmt);
    }
}
