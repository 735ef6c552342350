package org.norsavia.array;

/**
 * Storage of short, float or double values in one Java array: a LongArrayStorage of a single
 * array.
 */
public class ArrayStorage extends LongArrayStorage {

	/**
	 * One array of length values: n1 is length, n2 is 1.
	 */
	public ArrayStorage(Class<?> elementType, int length) {
		super(elementType, length, 1);
	}
}
