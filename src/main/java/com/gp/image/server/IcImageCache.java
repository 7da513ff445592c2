package com.gp.image.server;

import com.gp.image.server.cache.IcImage;
import com.gp.image.server.util.IcStaticMessageGroup;

import java.util.Enumeration;
import java.util.Hashtable;

//cache class, keeps known descriptions and corresponding images

/**
 *<p>A thread-safe group of image descriptions.</p>
 */
public class IcImageCache
{
    /**
     * The static message group
     */
    public final IcStaticMessageGroup msggroup;
    private IcHashtable hash;
    private final Hashtable locked = new Hashtable();

    private boolean isValid(IcImage img)
    {
        return img != null && img.isValid();
    }
    /**
     * <p>Constructor.</p>
     */
    public IcImageCache(IcImageServer server)
    {
        this.hash = new IcHashtable(server.properties.CACHESIZE);
        msggroup = new IcStaticMessageGroup(server);
    }
    /**
     * <p>Returns an integer representing the total number of images cached by this
     * IcImageCache.</p>
     */
    public int getImageCount()
    {
        return this.hash.size();
    }
    /**
     * <p>Replaces the hashtable of this IcImageCache with a new empty one
     * and destroys all images held by the old one.</p>
     */
    public void destroy()
    {
        Hashtable old;
        synchronized (hash)
        {
            old = hash;
            hash = new IcHashtable(hash.MAXSIZE);
        }
        for (Enumeration e = old.elements(); e.hasMoreElements();)
            ((IcImage) e.nextElement()).destroy();
    }
    /**
     * <p>Returns the total number of bytes comprising the images contained
     * by this IcImageCache.</p>
     */
    public long getMemorySize()
    {
        return this.hash.mem();
    }
    /**
     * <p>Removes expired images from this IcImageCache.</p>
     */
    public void gc()
    {
        hash.gc();
    }
    /**
     * <p>Returns an HTML string describing the state of resources
     * cached by this IcImageCache.</p>
     */
    public String getHTML()
    {
        return this.hash.getHTML();
    }
    /**
     * <p>If a valid image identified by uid exists in the cache, returns the
     * {@link IcImage IcImage}
     * specified by the parameter uid.  Else returns a message image.
     * </p>
     */
    public IcImage getImage(String uid)
    {
        if (uid.indexOf("blank.") != -1)
            return msggroup.emptyImage(uid);
        IcImage img = this.hash.find(uid);
        if (img == null)
        {
            return msggroup.imageExpiredMessage(uid);
        }
        if (isValid(img))
        {
            return img;
        }
        else
        {
            return msggroup.imageInvalidMessage(uid);
        }
    }
    /**
     * <p>Inserts an {@link IcImage IcImage} corresponding to a
     * description specified by the desc parameter into this
     * IcImageCache and returns the {@link IcImage IcImage}.
     * </p>
     */
    public IcImage getImage(IcImageServer server, IcDescription desc)
    {
        if (hash.MAXSIZE == 0) // size 0 means cache disabled
        {
            return server.newImage(desc);
        }
        IcImage img = (IcImage) this.hash.get(desc);
        if (isValid(img) == false)
        {
            IcImageRef ref;
            synchronized (locked)
            {
                ref = (IcImageRef) locked.get(desc);
                if (ref == null)
                {
                    ref = new IcImageRef();
                    locked.put(desc, ref);
                }
            }
            synchronized (ref)
            {
                if (ref.image == null)
                {
                    ref.image = server.newImage(desc);
                    hash.put(desc, ref.image);
                    locked.remove(desc);
                }
                img = ref.image;
            }
        }
        img.lock();
        return img;
    }
}
