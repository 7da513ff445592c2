// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.model;

import java.awt.Font;

/**
 * The font a chart style names.
 */
public class ExFontStyle {
	private final Font font;

	ExFontStyle(String spec) {
		font = Font.decode(spec);
	}

	public Font getFont() {
		return font;
	}
}
