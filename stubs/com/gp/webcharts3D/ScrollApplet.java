// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D;

import com.gp.webcharts3D.model.ExChartList;

import java.awt.Panel;
import java.lang.reflect.Method;

/**
 * Base of the chart component, and holder of the chart definitions that all charts share. A Panel,
 * so that it can be made without a display.
 */
public class ScrollApplet extends Panel {
	public static final ExChartList charts = new ExChartList();
	/** The answer of a failed licence verification. */
	public static String warning;
	/** Set when the charts run inside a server rather than a browser. */
	public static boolean bIsServerObject = false;

	/**
	 * The assertPermission method of Microsoft's policy engine; throws on any other VM.
	 */
	public static Method getAssertPermissionMethod() throws Exception {
		return ((Class)getPolicyEngineClass()).getMethod("assertPermission", new Class[] {Class.forName("com.ms.security.PermissionID")});
	}

	public static Object getPolicyEngineClass() throws Exception {
		return Class.forName("com.ms.security.PolicyEngine");
	}

	public static Object getPermissionID(String name) throws Exception {
		return Class.forName("com.ms.security.PermissionID").getField(name).get(null);
	}
}
