// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D;

import com.gp.webcharts3D.awt.ExImageMap;
import com.gp.webcharts3D.model.ExChartStyle;
import com.gp.webcharts3D.model.ExContents;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Base of the diagrams. A diagram draws its contents inside its bounds, in image coordinates, and
 * remembers the area of each value it drew for the image map.
 */
public abstract class ExDiagram extends Container {
	private static final Color[] palette = {
		new Color(0x3366CC), new Color(0xDC3912), new Color(0xFF9900),
		new Color(0x109618), new Color(0x990099), new Color(0x0099C6)
	};

	protected ExContents contents;
	private ExChartStyle styles;
	/** Per drawn value: {Integer col, Integer row, Rectangle or Polygon}. */
	private final Vector areas = new Vector();

	public ExContents getContents() {
		return contents;
	}

	public void setContents(ExContents contents) {
		this.contents = contents;
	}

	public ExChartStyle getStyles() {
		return styles;
	}

	public void setStyles(ExChartStyle styles) {
		this.styles = styles;
	}

	public void paint(Graphics g) {
		areas.removeAllElements();
		draw(g, getBounds());
	}

	protected abstract void draw(Graphics g, Rectangle r);

	protected void addArea(int col, int row, Object shape) {
		areas.addElement(new Object[] {new Integer(col), new Integer(row), shape});
	}

	/**
	 * One area per value of the last paint: init, open, one append, close.
	 */
	public void buildImageMap(ExImageMap map) {
		for (int i = 0; i < areas.size(); i++) {
			Object[] a = (Object[])areas.elementAt(i);
			map.init(((Integer)a[0]).intValue(), ((Integer)a[1]).intValue(), null);
			map.open(null);
			if (a[2] instanceof Rectangle) {
				Rectangle r = (Rectangle)a[2];
				map.append(r.x, r.y, r.width, r.height);
			} else {
				map.append((Polygon)a[2]);
			}
			map.close();
		}
	}

	protected static Color seriesColor(int i) {
		return palette[i % palette.length];
	}
}
