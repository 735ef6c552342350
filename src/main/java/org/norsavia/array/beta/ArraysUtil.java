package org.norsavia.array.beta;

import java.util.Arrays;

/**
 * Utilities for Java arrays laid out as traces: in a [n2][n1][n0] array axis 0 is the innermost
 * index, axis 1 the next one out.
 */
public class ArraysUtil {

	private ArraysUtil() {
	}

	/** The number of array dimensions of the object: 0 for a non-array. */
	public static int getDimensions(Object array) {
		int dimensions = 0;
		// A non-array's class is not an array, so the loop ends at once; int[][] counts 2.
		for (Class<?> c = array.getClass(); c.isArray(); c = c.getComponentType()) {
			dimensions++;
		}
		return dimensions;
	}

	/** Changes the length of axis 1 (the outer index), keeping the traces; new traces are zero. */
	public static int[][] setLength1(int[][] array, int length) {
		// Shrinking drops outer traces; growing leaves null slots that the loop fills. Kept traces
		// are shared with the input, not copied.
		int[][] result = Arrays.copyOf(array, length);
		for (int i = array.length; i < length; i++) {
			// New traces take the length of array[0], so growing needs a non-empty input.
			result[i] = new int[array[0].length];
		}
		return result;
	}

	/** Changes the length of axis 1 (the outer index), keeping the traces; new traces are zero. */
	public static float[][] setLength1(float[][] array, int length) {
		float[][] result = Arrays.copyOf(array, length);
		for (int i = array.length; i < length; i++) {
			result[i] = new float[array[0].length];
		}
		return result;
	}

	/** Changes the length of axis 1 (the middle index) in every frame. */
	public static float[][][] setLength1(float[][][] array, int length) {
		float[][][] result = new float[array.length][][];
		for (int i = 0; i < array.length; i++) {
			// Each frame is resized on its own; a frame of zero traces cannot be grown.
			result[i] = setLength1(array[i], length);
		}
		return result;
	}
}
