package org.norsavia.array.beta;

import java.util.Iterator;

import org.norsavia.iterators.beta.IPositionIterator;

/**
 * Iterates over the traces of an array; next() gives the trace at the next position. It is its
 * own Iterable, so it can be used in a for-each loop. FrameIterator and VolumeIterator step over
 * frames and volumes the same way.
 */
public class TraceIterator<T> implements Iterator<T>, Iterable<T> {

	@SuppressWarnings("rawtypes")
	protected final IFlexArray _array;
	private final IPositionIterator<int[]> _positions;

	public TraceIterator(IFlexArray<T> array) {
		this(array, array.newPositionIterator());
	}

	@SuppressWarnings("rawtypes")
	public TraceIterator(IFlexArray array, IPositionIterator<int[]> positions) {
		_array = array;
		_positions = positions;
	}

	public boolean hasNext() {
		return _positions.hasNext();
	}

	public T next() {
		// The position array is shared with the position iterator and changes on the next call.
		return get(_positions.next());
	}

	public int[] getPosition() {
		return _positions.getPosition();
	}

	public void reset() {
		_positions.reset();
	}

	public Iterator<T> iterator() {
		// Returns itself, so a second for-each continues where the first stopped unless reset() is
		// called.
		return this;
	}

	@SuppressWarnings("unchecked")
	protected T get(int[] position) {
		// Subclasses override this to return frames or volumes at the same position.
		return (T) _array.getTrace(position);
	}
}
