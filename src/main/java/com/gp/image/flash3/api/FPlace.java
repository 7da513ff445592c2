/*
 * Builds a placement body in the inherited buffer: flag bits, depth, then a character id and
 * matrix, each only when its flag bit is set.
 */
package com.gp.image.flash3.api;

import java.io.IOException;

public class FPlace extends FObject {
	public FPlace () {
		super (12 * 5);
	}

	public void place (int characterId, int depth, FMatrix matrix) throws IOException {
		// Each call replaces the previous body.
		os.reset ();
		os.writeUBits (0, 5); // flags
		os.writeUBits (matrix != null ? 1 : 0, 1); // matrix present
		os.writeUBits (characterId > 0 ? 1 : 0, 1); // character id present
		os.writeUBits (0, 1); // flag left unset
		os.writeUI16 (depth);

		if (characterId > 0) {
			os.writeUI16 (characterId);
		}

		if (matrix != null) {
			matrix.write (os);
		}
	}
}
