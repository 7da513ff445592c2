/*
 * Renders a chart into a file whose path the server's vdTable derives from the image's guid, then
 * builds the image map and accessible text from the same borrowed chart before handing it back.
 * Later reads go to that file each time, so isValid, length and the bytes follow what is on disk,
 * and destroy removes it.
 */
package com.gp.image.server.cache;

import com.gp.image.server.IcDescription;
import com.gp.image.server.IcImageServer;
import com.gp.webcharts3D.ChartApplet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class IcFileImage extends IcImage {
    private final File imageFile;

    public boolean isValid() {
	return imageFile.exists();
    }

    public IcFileImage(IcImageServer server, IcDescription description) {
	super(server, description);

	ChartApplet chart = server.popChart(description);
	
	try {
	    // guid was assigned by the base constructor, so it can already key the file path here.
	    imageFile = server.properties.vdTable.getPath(guid);
	    
	    server.saveAs(chart,
			  imageFile.getAbsolutePath(),
			  description.type,
			  description.ratio,
			  description.href,
			  description.target);

	    buildImageMap(chart, description);
	    buildAccessText(chart, description);
	    
	} finally {
	    server.pushChart(chart);
	}
    }

    /**
     * If a chart describes a physical file, make an effort to delete it
     */

    public void destroy() {
	imageFile.delete();
    }

    /**
     * Instances are file based
     */

    public boolean isFileImage() {
	return true;
    }

    /**
     * Create the byte array
     */

    public byte[] getBytes() throws IOException {
	FileInputStream in = new FileInputStream(imageFile);
	// The buffer is sized from the file's current length on disk, cast to int.
	byte []result = new byte[(int)length()];

	in.read(result);
	in.close();

	return result;
    }

    public InputStream getByteStream() {
	try {
	    return new FileInputStream(imageFile);
	    
	} catch(FileNotFoundException ex) {
	    // A missing file, such as one removed by destroy, yields null instead of an exception.
	    return null;
	}
    }

    public long length() {
	return imageFile.length();
    }
}
