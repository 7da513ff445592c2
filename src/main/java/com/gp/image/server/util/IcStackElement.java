package com.gp.image.server.util;

import java.util.Date;

/**
 * An entry of IcStack: the object and the time it was pushed.
 */
class IcStackElement {
	final Object obj;
	private final long time;

	IcStackElement(Object o) {
		obj = o;
		time = new Date().getTime();
	}

	/**
	 * The time of the push, in milliseconds.
	 */
	long getTime() {
		return time;
	}
}
