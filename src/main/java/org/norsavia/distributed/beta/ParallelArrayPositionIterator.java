package org.norsavia.distributed.beta;

import org.norsavia.array.beta.PositionIterator;
import org.norsavia.iterators.beta.IPositionIterator;

/**
 * Visits only the positions whose outermost index lies in this process's block, {first, end} as
 * ParallelArray.getDecomposition() gives it, forward or in reverse.
 */
public class ParallelArrayPositionIterator implements IPositionIterator<int[]> {

	private final PositionIterator _local;
	private final int _first;
	private final int[] _position;

	public ParallelArrayPositionIterator(int[] decomposition, int[] shape, Direction direction,
			Scope scope) {
		int[] localShape = shape.clone();
		// The local iterator walks a block-sized outermost axis from 0; next() shifts that index
		// by _first.
		localShape[shape.length - 1] = decomposition[1] - decomposition[0];
		_local = new PositionIterator(localShape, direction, scope);
		_first = decomposition[0];
		_position = new int[shape.length];
	}

	public boolean hasNext() {
		return _local.hasNext();
	}

	public int[] next() {
		int[] local = _local.next();
		System.arraycopy(local, 0, _position, 0, local.length);
		_position[local.length - 1] += _first;
		// Every call returns the same array, as does getPosition(); copy it to keep a position.
		return _position;
	}

	public void reset() {
		_local.reset();
	}

	public int[] getPosition() {
		return _position;
	}
}
