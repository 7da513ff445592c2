// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.model;

import java.awt.Color;

/**
 * The style of a chart. The style XML may name a font, as "name-style-size" (java.awt.Font.decode).
 */
public class ExChartStyle {
	public boolean bIsCached = true;
	public int vScrollbarPolicy, hScrollbarPolicy;
	/** Null: the Graphics keeps its own font. */
	public ExFontStyle font;
	public Color foreColor = Color.black;
	/** Background of tooltips. */
	public Color tagColor = new Color(255, 255, 225);
	/** Tooltips show on hover (0), on press (1), or never. */
	public int tipStyle = 0;
	public boolean isTransposed = false;
}
