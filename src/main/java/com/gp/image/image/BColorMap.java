/*
 * Gives each distinct int color a stable palette index in first-seen order, keeping the colors in
 * an array that grows as needed.
 */
package com.gp.image.image;

public final class BColorMap {
	
	private int[] contents;
	private int count;
	
	/**
	 * Searches linearly, then appends, so a new color's index is the old count: mapping red,
	 * green, red yields 0, 1, 0.
	 */
	public int map(int c) {
		int index = indexOf(c);
		if (index == -1) {
			index = count;
			append(c);
		}
		return index;
	}
	
	public int[] contents() {
		int[] x = new int[count];
		System.arraycopy(contents, 0, x, 0, count);
		return x;
	}
	
	public int size() {
		return count;
	}
	
	public BColorMap() {
		this.contents = new int[256];
		this.count = 0;
	}

	private int indexOf(int c) {
		for (int i = 0; i < count; i++) {
			if (contents[i] == c) return i;
		}
		return -1;
	}
	
	public int getAt(int i) {
		if (i < 0 || i >= contents.length) return 0;
		return contents[i];
	}
	
	private void append(int c) {
		// The array grows only when it is full and then doubles, so the 257th color allocates 512
		// slots.
		if (contents.length <= count) {
			int[] y = new int[count * 2];
			System.arraycopy(contents, 0, y, 0, contents.length);
			contents = y;
		}
		contents[count++] = c;
	}
	
}
