/*
 * Builds and caches placeholder images for expired, invalid-snapshot, invalid-size and empty
 * responses, one per image type. Each public method reduces the file name to an upper-case
 * extension. On the first request for that type it creates an IcStaticImage of 300 by 240 with
 * fixed message lines, and afterwards it returns the stored instance. The server passed to the
 * constructor is handed to every image built.
 */
package com.gp.image.server.util;

import com.gp.image.server.IcImageServer;
import com.gp.image.server.cache.IcStaticImage;

import java.util.Hashtable;

/**
 * expired, invalid and empty message images are grouped here
 * and served from this point
 */
public class IcStaticMessageGroup {
    private final IcImageServer server;
    private final Hashtable imageExpiredMessage = new Hashtable();
    private final Hashtable imageInvalidMessage = new Hashtable();
    private final Hashtable imageInvalidArgument = new Hashtable();
    private final Hashtable unableToServeRequest = new Hashtable();
    private final Hashtable emptyImage = new Hashtable();

    public IcStaticMessageGroup(IcImageServer server) {
        this.server = server;
    }

    public final IcStaticImage imageExpiredMessage(final String imageFileName) {
        final String type = getType(imageFileName);
        /** Expired message **/
        if (!imageExpiredMessage.containsKey(type)) {
            String[] message = {"Image Expired", "Please refresh the page",
                "to view the image"};
            IcStaticImage image = new IcStaticImage(server, 300, 240,
                message, type);
            imageExpiredMessage.put(type, image);
        }
        // Later calls for the same type return this cached instance, even for different file names
        // such as a.gif and b.GIF.
        return (IcStaticImage) imageExpiredMessage.get(type);
    }

    public final IcStaticImage emptyImage(final String imageFileName) {
        final String type = getType(imageFileName);
        if (!emptyImage.containsKey(type)) {
            // No message lines are passed, which is what separates this image from the others.
            IcStaticImage image = new IcStaticImage(server, 300, 240,
                new String[0], type);
            emptyImage.put(type, image);
        }
        return (IcStaticImage) emptyImage.get(type);
    }

    public final IcStaticImage imageInvalidMessage(final String imageFileName) {
        final String type = getType(imageFileName);
        if (!imageInvalidMessage.containsKey(type)) {
            String[] message = {"This image does not", "have valid snapshot",
                "Refresh the page to", "rebuild the image"};
            IcStaticImage image = new IcStaticImage(server, 300, 240,
                message, type);
            imageInvalidMessage.put(type, image);
        }
        return (IcStaticImage) imageInvalidMessage.get(type);
    }

    private String getType(String imageFileName) {
        // For example, photo.jpg and a.b.JPG both yield JPG, and a name with no dot is used whole,
        // so png gives PNG; a null name throws NullPointerException.
        int i = imageFileName.lastIndexOf('.');
        if (i != -1) imageFileName = imageFileName.substring(i + 1);
        return imageFileName.toUpperCase();
    }

    public final IcStaticImage imageInvalidArgument(final String imageFileName) {
        /** width and height of the image are not positive **/
        final String type = getType(imageFileName);
        if (!imageInvalidArgument.containsKey(type)) {
            String[] message = {"The width/height of", "the image are not",
                "positive"};
            IcStaticImage image = new IcStaticImage(server, 300, 240,
                message, type);
            imageInvalidArgument.put(type, image);
        }
        return (IcStaticImage) imageInvalidArgument.get(type);
    }
}
