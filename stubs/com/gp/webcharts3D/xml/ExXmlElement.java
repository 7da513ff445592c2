// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.xml;

import java.util.Vector;

/**
 * One element of an ExXmlDocument: its tag, its attributes in document order, the text directly
 * inside it and its child elements.
 */
public class ExXmlElement {
	private final String tagName;
	private final Vector names = new Vector();
	private final Vector values = new Vector();
	private final Vector children = new Vector();
	String text = "";

	ExXmlElement(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return tagName;
	}

	/**
	 * The name is matched in any case; null when the attribute is absent.
	 */
	public String getAttribute(String name) {
		int i = indexOf(name);
		return i == -1 ? null : (String)values.elementAt(i);
	}

	/**
	 * Replaces the value of an attribute of that name, or appends a new one.
	 */
	public void setAttribute(String name, String value) {
		int i = indexOf(name);
		if (i == -1) {
			names.addElement(name);
			values.addElement(value);
		} else {
			values.setElementAt(value, i);
		}
	}

	/**
	 * The attribute names in document order.
	 */
	public Vector getAttributes() {
		return names;
	}

	/**
	 * The text directly inside this element, trimmed; "" when there is none.
	 */
	public String getText() {
		return text;
	}

	public Vector getChildren() {
		return children;
	}

	private int indexOf(String name) {
		for (int i = 0; i < names.size(); i++)
			if (((String)names.elementAt(i)).equalsIgnoreCase(name)) return i;
		return -1;
	}
}
