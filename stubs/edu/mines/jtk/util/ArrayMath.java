/*
 * Stand-in for the Mines Java Toolkit (edu.mines.jtk), which no package registry serves: only the
 * members this project calls.
 */
package edu.mines.jtk.util;

/**
 * Array copies and fills.
 */
public class ArrayMath {

	private ArrayMath() {
	}

	/** Copies from into to; to is at least as long as from. */
	public static void copy(float[] from, float[] to) {
		System.arraycopy(from, 0, to, 0, from.length);
	}

	public static void copy(float[][] from, float[][] to) {
		for (int i = 0; i < from.length; i++) {
			copy(from[i], to[i]);
		}
	}

	public static void fill(int value, int[][] to) {
		for (int[] row : to) {
			java.util.Arrays.fill(row, value);
		}
	}
}
