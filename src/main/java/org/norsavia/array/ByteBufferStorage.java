/*
 * Holds short, float or double values in one heap ByteBuffer, addressed by element index: bulk
 * copies go through a typed view of the buffer, single reads through the byte offset index times
 * element size.
 */
package org.norsavia.array;

import java.nio.ByteBuffer;

/**
 * Storage of short, float or double values held in a java.nio.ByteBuffer.
 */
public class ByteBufferStorage {

	private final ByteBuffer _buffer;

	public ByteBufferStorage(Class<?> elementType, int length) {
		// Any element type besides short or float gets 8 bytes per value; 10 floats take 40 bytes.
		int bytes = (elementType == short.class) ? Short.BYTES
				: (elementType == float.class) ? Float.BYTES : Double.BYTES;
		_buffer = ByteBuffer.allocate(length * bytes);
	}

	/** Copies src[offset .. offset+length) to the storage from index. */
	public void putArray(short[] src, int offset, int length, long index) {
		// Absolute bulk put on a fresh view: index counts shorts, not bytes, and no position
		// moves, so calls need no set order.
		_buffer.asShortBuffer().put((int) index, src, offset, length);
	}

	public void putArray(float[] src, int offset, int length, long index) {
		_buffer.asFloatBuffer().put((int) index, src, offset, length);
	}

	public void putArray(double[] src, int offset, int length, long index) {
		_buffer.asDoubleBuffer().put((int) index, src, offset, length);
	}

	/** Copies length values from index of the storage to dst from offset. */
	public void getArray(short[] dst, int offset, int length, long index) {
		_buffer.asShortBuffer().get((int) index, dst, offset, length);
	}

	public void getArray(float[] dst, int offset, int length, long index) {
		_buffer.asFloatBuffer().get((int) index, dst, offset, length);
	}

	public void getArray(double[] dst, int offset, int length, long index) {
		_buffer.asDoubleBuffer().get((int) index, dst, offset, length);
	}

	public short getShort(long index) {
		// Short 3 sits at bytes 6 and 7, in the buffer's default big-endian order.
		return _buffer.getShort((int) index * Short.BYTES);
	}

	public float getFloat(long index) {
		return _buffer.getFloat((int) index * Float.BYTES);
	}

	public double getDouble(long index) {
		return _buffer.getDouble((int) index * Double.BYTES);
	}
}
