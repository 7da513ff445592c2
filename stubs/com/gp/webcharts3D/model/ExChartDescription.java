// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.model;

import com.gp.webcharts3D.ExDiagram;
import com.gp.webcharts3D.xml.ExXmlElement;

/**
 * One CHARTDEF of the definitions: a chart name and the diagram class that draws it.
 */
public class ExChartDescription {
	final String name;
	final boolean isDefault;
	private final String className;

	ExChartDescription(ExXmlElement def) {
		name = def.getAttribute("name");
		className = def.getAttribute("class");
		isDefault = "true".equalsIgnoreCase(def.getAttribute("default"));
	}

	public Class getDiagramClass() {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Chart class " + className + " of " + name + " is not found");
		}
	}

	/**
	 * A new diagram of this chart, styled by the style element (which may be null).
	 */
	public ExDiagram newInst(ExXmlElement style) {
		try {
			ExDiagram d = (ExDiagram)getDiagramClass().newInstance();
			d.setStyles(newChartStyle(style));
			return d;
		} catch (InstantiationException e) {
			throw new RuntimeException(e.toString());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public ExChartStyle newChartStyle(ExXmlElement style) {
		ExChartStyle s = new ExChartStyle();
		if (style != null && style.getAttribute("font") != null) s.font = new ExFontStyle(style.getAttribute("font"));
		return s;
	}
}
