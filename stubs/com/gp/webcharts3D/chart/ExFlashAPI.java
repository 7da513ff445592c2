// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.chart;

import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.awt.ExImageMap;

/**
 * A Graphics that builds its image map as it draws (SVG, SWF).
 */
public interface ExFlashAPI {
	public ExImageMap getImageMap(String href, String target, ChartApplet applet);
}
