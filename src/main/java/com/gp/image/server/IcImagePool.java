/*
 * Recycles AWT images by size. get pops a free image from the stack kept for its width and height,
 * or asks the IcImageImpl for a new one. put pushes an image back onto the stack for its own
 * reported size. count rises on each get and falls on each put, and the free stacks supply the
 * rest of the total.
 */
package com.gp.image.server;

import com.gp.image.server.util.IcStack;

import java.awt.Image;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;

public class IcImagePool
{
    //free images, grouped by size
    private final Hashtable hash = new Hashtable();
    private final IcImageImpl iImpl;
    private final IcResourceManager rm;
    /**
     * Images taken by get minus images returned by put, with free images not included.
     */
    private int count = 0;

    public synchronized Image get(int w, int h)
    {
        IcStack stack;
        Point p;
        // Point works as the key because its equals and hashCode compare x and y, so every request
        // for 300 by 200 shares one stack.
        p = new Point(w, h);
        if (hash.containsKey(p) == false)
        {
            hash.put(p, new IcStack());
        }
        stack = (IcStack) hash.get(p);
        count++;
        if (stack.isEmpty())
        {
            return iImpl.createImage(w, h);
        }
        else
        {
            return (Image) stack.pop();
        }
    }
    public synchronized void put(Image img)
    {
        IcStack stack;
        Point p = new Point(img.getWidth(null), img.getHeight(null));
        if (hash.containsKey(p) == false)
        {
            hash.put(p, new IcStack());
        }
        stack = (IcStack) hash.get(p);
        stack.push(img);
        count--;
    }
    public IcImagePool(IcResourceManager irm, IcImageImpl iImpl)
    {
        rm = irm;
        this.iImpl = iImpl;
    }
    public int getTotalCount()
    {
        // For example, 3 images taken and not returned plus 2 waiting in stacks gives 5.
        return this.count + getFreeCount();
    }
    public int getFreeCount()
    {
        int retval = 0;
        IcStack stack;
        Enumeration e = this.hash.elements();
        while (e.hasMoreElements())
        {
            stack = (IcStack) e.nextElement();
            retval += stack.size();
        }
        return retval;
    }
    /**
     * Passes time to each size stack's own gc, and stacks left empty stay in the table.
     */
    public synchronized void gc(long time)
    {
        Enumeration e = this.hash.elements();
        while (e.hasMoreElements())
        {
            ((IcStack) e.nextElement()).gc(time);
        }
    }
}
