/*
 * Encodes an AWT image through a format plugin looked up by name, writing to a stream, a byte
 * array, a file, or a file picked in a save dialog. The format (PNG by default) and scale ratio
 * belong to each writer and apply to every save; the dialog path changes the format from the
 * chosen file's extension. Every write first asks the plugin's isForbidden check about the license
 * string and throws if it refuses.
 */
package com.gp.image;

import com.gp.image.plugins.ImImageBuilder;
import com.gp.image.plugins.ImImageExporter;
import com.gp.image.server.IcProperties;
import com.gp.image.server.IcResourceManager;
import com.gp.webcharts3D.ScrollApplet;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImImageWriter{
	private int ratio = 100;
    private static final String DEF_FORMAT_TYPE = "PNG";
	private String imgfmt = DEF_FORMAT_TYPE;
	private String fmtlic = "0000";
	public void saveAs(Image img, final String pref) throws IOException{

		Frame owner = new Frame();
		FileDialog fd = new FileDialog(owner, "Save As...",FileDialog.SAVE);
		fd.setFile(pref + "." + imgfmt);
		fd.pack();
		fd.show();
		// Disposing the owner also disposes the dialog; the chosen file stays readable.
		owner.dispose();
		// A null file means the dialog was cancelled, so nothing is saved.
		if (fd.getFile() == null) return;
		String title = fd.getFile();
		// Only the last extension counts, so chart.backup.jpeg selects JPG; an unknown extension
		// keeps the current format while the file name stays as typed.
		if (title.indexOf('.') !=-1){
			title = title.substring(title.lastIndexOf('.')+1);
            if (title.equalsIgnoreCase("PNG")) setImageFormat("PNG");
			if (title.equalsIgnoreCase("GIF")) setImageFormat("GIF");
			if (title.equalsIgnoreCase("JPG") || title.equalsIgnoreCase("JPEG")) setImageFormat("JPG");
		}
	    saveToFile(img,fd.getDirectory()+fd.getFile());
	}
	public void saveAs(Image img) throws IOException{
		saveAs(img,"undefined");
	}
	public void saveToStream(Image img, OutputStream os){
		ImImageExporter exporter = getPluginInst(imgfmt);
		if (exporter.isForbidden(fmtlic))
			throw new RuntimeException("You are not authorized to use "+imgfmt+" image format");
		exporter.saveToStream(img,ratio,os);
		exporter = null;
	}
	public int getScaleRatio(){return this.ratio; }
    public void setScaleRatio(int n){ this.ratio=n; }
    public void setImageLicense(String s){
        this.fmtlic = s;
    }
	/**
	 * A fresh resource manager with default properties is built on every call, and any lookup
	 * failure becomes a RuntimeException carrying its text.
	 */
	public static ImImageExporter getPluginInst(String plugin) {
        try {
            return ((ImImageBuilder)new IcResourceManager(new IcProperties()).newBuilder(plugin)).getExporter();
        } catch(Exception e){
            throw new RuntimeException(e.toString());
        }
    }
	public byte[] getBytes(Image img) {
		// The buffer only starts at this capacity and grows as the encoder writes.
		ByteArrayOutputStream bout = new ByteArrayOutputStream(8096);
                saveToStream(img,bout);
		return bout.toByteArray();
    }
	public void setImageFormat(String mode){imgfmt = mode.toUpperCase(); }
	public String getImageFormat(){ return imgfmt; }
    public void saveToFile(Image img, String fileName)  throws IOException {
        try {
            // Asks for file permission through reflection; any failure is ignored and the write is
            // attempted anyway.
            ScrollApplet.getAssertPermissionMethod().invoke(ScrollApplet.getPolicyEngineClass(),
                new Object[]{ScrollApplet.getPermissionID("FILEIO")});
        } catch(Throwable e) {}
        FileOutputStream out_str = new FileOutputStream(fileName);
        // The file stream is closed even when encoding throws.
        try   {saveToStream(img,out_str);} 
        finally {
            out_str.close();
        }
    }
}
