/*
 * Locates a resource as a File on disk: each getInputStream call opens a new FileInputStream, and
 * toString, length and getContents report its absolute path, size and text.
 */
package com.gp.image.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class IcFileResourceLocator extends IcResourceLocator
{
    final File file;
    public InputStream getInputStream() throws IOException
    {
        return new FileInputStream(file);
    }
    public String toString()
    {
        return file.getAbsolutePath();
    }
    IcFileResourceLocator(File file)
    {
        this.file=file;
    }
    IcFileResourceLocator(String path)
    {
        this(new File(path));
    }
    public String getContents() throws IOException
    {
        // The byte length caps the char count, since each decoded char takes at least one byte in
        // the platform default charset; the loop stops at that cap or at end of stream and keeps
        // only the chars read, so a 10-byte file holding two 2-byte chars gives 8.
        char[] ar=new char[(int)this.length()];
        InputStreamReader isr=new InputStreamReader(this.getInputStream());
        int total=0;
        int n;
        while (total < ar.length && (n=isr.read(ar, total, ar.length-total)) != -1)
            total+=n;
        isr.close();
        return new String(ar, 0, total);
    }

    public long length()
    {
        return file.length();
    }

    public File asFile()
    {
        return file;
    }
}
