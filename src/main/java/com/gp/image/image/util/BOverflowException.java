/*
 * Signals that a glyph exceeded the vectorizer's point or shape limits; its message shows the
 * character code in hex, set by the vectorizer before rethrowing.
 */
package com.gp.image.image.util;

/**
 * Thrown if a glyph can't be vectorized.
 */
@SuppressWarnings("serial")
class BOverflowException extends RuntimeException
{

    public int cdef = 0;

    public String toString()
    {
                return getMessage();
    }

    public String getMessage()
    {
          return "Font rendering overflow (Charcode: 0x" +
                          Integer.toHexString(cdef) + ").";
    }
}
