package org.norsavia.array;

import java.lang.reflect.Array;

/**
 * Storage of short, float or double values addressed by a long index, held in several Java
 * arrays of equal length (the last may be shorter), so it can hold more values than one array.
 */
public class LongArrayStorage {

	/** The most values one of the arrays holds when only a total length is given. */
	private static final int MAX_ARRAY_LENGTH = 1 << 30;

	private final int _arrayLength;
	/**
	 * Value i is in array i / _arrayLength at i % _arrayLength; every array but the last holds
	 * exactly _arrayLength values.
	 */
	private final Object[] _arrays;

	/** n1*n2 values, in n2 arrays of n1. */
	public LongArrayStorage(Class<?> elementType, int n1, int n2) {
		// The product is taken in long, so n1*n2 may pass the int range while each array stays at
		// n1.
		this(elementType, (long) n1 * n2, n1);
	}

	public LongArrayStorage(Class<?> elementType, long length) {
		// The array length is at least 1, so a zero length never divides by zero below, and at
		// most MAX_ARRAY_LENGTH; e.g. length 3 << 30 gives three arrays of 1 << 30.
		this(elementType, length, (int) Math.max(1, Math.min(length, MAX_ARRAY_LENGTH)));
	}

	private LongArrayStorage(Class<?> elementType, long length, int arrayLength) {
		_arrayLength = arrayLength;
		// Ceiling division: 10 values in arrays of 4 make 3 arrays, the last of 2; length 0 makes
		// none.
		_arrays = new Object[(int) ((length + arrayLength - 1) / arrayLength)];
		for (int i = 0; i < _arrays.length; i++) {
			long rest = length - (long) i * arrayLength;
			_arrays[i] = Array.newInstance(elementType, (int) Math.min(rest, arrayLength));
		}
	}

	/** Copies src[offset .. offset+length) to the storage from index. */
	public void putArray(Object src, int offset, int length, long index) {
		copy(src, offset, length, index, true);
	}

	/** Copies length values from index of the storage to dst from offset. */
	public void getArray(Object dst, int offset, int length, long index) {
		copy(dst, offset, length, index, false);
	}

	public short getShort(long index) {
		return ((short[]) array(index))[within(index)];
	}

	public float getFloat(long index) {
		return ((float[]) array(index))[within(index)];
	}

	public double getDouble(long index) {
		return ((double[]) array(index))[within(index)];
	}

	/** Sets count values, from index on, stride apart. */
	public void fill(short value, long index, long stride, long count) {
		// Nothing is set when count or stride is zero.
		for (long i = index; i < index + count * stride; i += stride) {
			((short[]) array(i))[within(i)] = value;
		}
	}

	public void fill(float value, long index, long stride, long count) {
		for (long i = index; i < index + count * stride; i += stride) {
			((float[]) array(i))[within(i)] = value;
		}
	}

	public void fill(double value, long index, long stride, long count) {
		for (long i = index; i < index + count * stride; i += stride) {
			((double[]) array(i))[within(i)] = value;
		}
	}

	/** Copies a range that may span several of the arrays, one piece per array. */
	private void copy(Object values, int offset, int length, long index, boolean put) {
		while (length > 0) {
			Object array = array(index);
			int start = within(index);
			// A piece stops at the end of the current array; the next pass then starts the
			// following array at 0.
			int piece = Math.min(length, Array.getLength(array) - start);
			if (put) {
				System.arraycopy(values, offset, array, start, piece);
			} else {
				System.arraycopy(array, start, values, offset, piece);
			}
			offset += piece;
			length -= piece;
			index += piece;
		}
	}

	private Object array(long index) {
		// The array number must fit in an int, which the constructor's array count already needs.
		return _arrays[(int) (index / _arrayLength)];
	}

	private int within(long index) {
		return (int) (index % _arrayLength);
	}
}
