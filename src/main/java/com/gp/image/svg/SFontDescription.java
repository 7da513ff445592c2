package com.gp.image.svg;

import com.gp.image.flash3.api.FFontDescription;
import com.gp.image.font.UFontDescription;
import com.gp.image.font.UFontInterface;

import java.io.IOException;

public class SFontDescription extends UFontDescription {

    /**
     * Allocated by check and filled slot by slot on first request.
     */
    private SGlyph[] glyphs;

    protected final String id;

    public UFontInterface newFont() {
        check();
        return new SFont(this);
    }


    public SFontDescription(FFontDescription dsc, String id) {
        super(dsc);
        this.id = id;
    }

    public SGlyph getGlyph(int ndx) throws IOException {
        // check must have run first, or glyphs is null. A failed load throws and leaves the slot
        // null, so it is retried on the next call.
        if (glyphs[ndx] == null) {
            glyphs[ndx] = new SGlyph((char)dsc.getCodeAt(ndx), dsc.getGlyph(ndx));
        }
        return glyphs[ndx];
    }

    public void check() {
        if (glyphs == null) {
            super.check();
            glyphs = new SGlyph[dsc.size()];
        }
    }
}
