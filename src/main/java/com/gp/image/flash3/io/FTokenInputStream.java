/*
 * Reads an uncompressed SWF. The constructors check the "FWS" signature and then consume the file
 * header (version, declared length, frame bounds, rate, frame count) in that fixed order, which
 * leaves the stream at the first tag. After that, next reads one complete tag record at a time,
 * head reads only a record header, and nextFont scans records for the first DEFINEFONT2.
 */
package com.gp.image.flash3.io;

import com.gp.image.flash3.api.FFontDescription;

import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FTokenInputStream implements tokenwise reading from SWF; an unknown token may still be read,
 * put to xml or copied to an outputstream
 * @see    FToken
 */
public class FTokenInputStream extends FInputStream {
    public final Rectangle bounds;
    /**
     * Frame rate as the raw 16-bit value read from the header.
     */
    public final int rate;
    /**
     * Total length declared in the file header; next rejects any tag longer than this.
     */
    public final long length;
    public final int version;
    public final int fcount; //framecount
    /**
     * reads next token from swf
     * @return Ftoken
     * @throws IOException
     */
    public FToken next() throws IOException {
        FToken aToken = FToken.newHead(this);
        if (aToken.len > this.length || aToken.len > Integer.MAX_VALUE) {
            throw new IOException("Invalid tag length: " + aToken.len);
        }
        if (aToken.len != 0) {
            aToken.bytes = this.read((int)aToken.len);
        }
        return aToken;
    }

    /**
     * reads data about font
     * @return FFontDescription
     * @throws IOException
     */
    public FFontDescription nextFont() throws IOException {
        FToken aToken;
        // Stops at the END tag (code 0) and returns null if no DEFINEFONT2 (code 48) came before
        // it.
        while ((aToken = this.next()) != null && aToken.tag != 0) {
            if (aToken.tag == 48) {
                return new FFontDescription(aToken.openStream());
            }
        }
        return null;
    }

    /**
     * Leaves the body unread, so follow it with FToken.skip or a read of len bytes.
     */
    public FToken head() throws IOException {
        return FToken.newHead(this);
    }

    public FTokenInputStream(String filename) throws IOException {
        super(new FileInputStream(filename));
        if (this.readUI8() != 'F' || this.readUI8() != 'W'
                || this.readUI8() != 'S') {
            // Closes the file this constructor opened before reporting the bad signature.
            this.close();
            throw new RuntimeException("Unable to parse: " + filename);
        }

        this.version = this.readUI8();
        this.length = this.readUI32();

        this.bounds = this.readRect();
        this.rate = this.readUI16();
        this.fcount = this.readUI16();
    }

    public FTokenInputStream(InputStream in) throws IOException {
        super(in);
        if (this.readUI8() != 'F' || this.readUI8() != 'W'
                || this.readUI8() != 'S') {
            throw new RuntimeException("Unable to parse font stream");
        }

        this.version = this.readUI8();
        this.length = this.readUI32();
        this.bounds = this.readRect();
        this.rate = this.readUI16();
        this.fcount = this.readUI16();
    }

}
