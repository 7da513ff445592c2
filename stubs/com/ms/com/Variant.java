// Stand-in for Microsoft's Java VM COM class com.ms.com.Variant, which cannot be had here.
package com.ms.com;

/**
 * A COM variant that holds an array.
 */
public class Variant {
	private final SafeArray array;

	/**
	 * byRef tells COM whether the array is passed by reference; it changes nothing here.
	 */
	public Variant(SafeArray array, boolean byRef) {
		this.array = array;
	}

	public SafeArray toSafeArray() {
		return array;
	}
}
