// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.awt;

/**
 * Text drawing that a Graphics of the image server adds: vertical text in particular.
 */
public interface ExGraphicsInterface {
	public void drawStringH(String s, int x, int y, boolean useScaling);

	public void drawStringV(String s, int x, int y, boolean useScaling);
}
