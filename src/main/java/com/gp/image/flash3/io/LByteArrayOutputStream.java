package com.gp.image.flash3.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * an OutputStream which writes into a preallocated byte array that grows as needed
 * extension: commit() allows to set length at position 4..7
 */
final class LByteArrayOutputStream extends OutputStream {
    byte[] bytes;
    int count = 0;

    public LByteArrayOutputStream(int size) {
        bytes = new byte[size];
    }
    /**
     * gets the bytes written till now.
     * @return byte[]
     */
    protected byte[] getContents() {
        byte[] _bytes = new byte[count];
        System.arraycopy(bytes, 0, _bytes, 0, count);
        return _bytes;
    }

    /**
     * copies the written bytes into an outputstream
     * @param  out
     * @throws IOException
     */
    protected void copyTo(FOutputStream out) throws IOException {
        out.write(bytes, 0, count);
    }

    /**
     * write a single byte
     * @param  b byte to write to bytearray
     */
    public synchronized void write(int b) {
        check(1);
        bytes[count++] = (byte)b;
    }

    /**
     * Writes to this byte array ouput stream. Calls the method <code>write(b, 0, b.length)</code>.
     * @param  b              the data.
     */
    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array starting at offset <code>off
     * </code> to this byte array output stream.
     * @param  b              the data.
     * @param  off            the start offset in the data.
     * @param  len            the number of bytes to write.
     */
    public synchronized void write(byte[] b, int off, int len) {
        check(len);
        System.arraycopy(b, off, bytes, count, len);
        count += len;
    }

    /**
     * gets the bytes written till now as bytearray.
     * @return a copy of the byte array.
     */
    public synchronized byte[] toByteArray() {
        byte newbuf[] = new byte[count];
        System.arraycopy(bytes, 0, newbuf, 0, count);
        return newbuf;
    }

    /**
     * moves the write position forward by len bytes
     * @param len rel distance to move
     */
    public synchronized void skip(int len) {
        check(len);
        count += len;
    }

    private void check(int len) {
        if (count + len <= bytes.length) {
            return;
        }
        byte[] bytes2 = new byte[Math.max(count + len + 16, bytes.length * 3 / 2)];
        System.arraycopy(bytes, 0, bytes2, 0, count);
        bytes = bytes2;
    }

    /**
     * sets 32bits at pos 4..7 actual count
     */
    protected synchronized void commit() {
        bytes[4] = (byte)(count & 0xff);
        bytes[5] = (byte)(count >> 8);
        bytes[6] = (byte)(count >> 16);
        bytes[7] = (byte)(count >> 24);
    }
}
