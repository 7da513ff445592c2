// Stand-in for Microsoft's Java VM COM class com.ms.com.SafeArray, which cannot be had here.
package com.ms.com;

/**
 * A one-dimensional, zero-based COM array of bytes.
 */
public class SafeArray {
	private final byte[] bytes;

	/**
	 * vt is the COM element type (17, VT_UI1, for bytes); n the element count.
	 */
	public SafeArray(int vt, int n) {
		bytes = new byte[n];
	}

	public void fromByteArray(byte[] from) {
		System.arraycopy(from, 0, bytes, 0, Math.min(from.length, bytes.length));
	}

	public byte[] toByteArray() {
		return (byte[])bytes.clone();
	}

	/**
	 * The highest index: the element count less one.
	 */
	public int getUBound() {
		return bytes.length - 1;
	}
}
