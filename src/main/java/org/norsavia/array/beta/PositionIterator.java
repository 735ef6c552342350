package org.norsavia.array.beta;

import org.norsavia.iterators.beta.IPositionIterator;

/**
 * Visits every position of the axes from a given axis outward, starting at a given position and
 * updating that same array in place; next() returns it. Indices below the axis are left as given.
 * FORWARD steps the lowest stepped axis fastest up to the last position, REVERSE walks back to
 * the first.
 */
public class PositionIterator implements IPositionIterator<int[]> {

	private final int[] _shape;
	private final int[] _position;
	private final int[] _start;
	private final boolean _forward;
	private final int _axis;
	private boolean _started = false;

	public PositionIterator(int[] shape, int[] position, Direction direction, Scope scope) {
		this(shape, position, direction, scope.getAxis());
	}

	public PositionIterator(int[] shape, int[] position, Direction direction, int axis) {
		_shape = shape.clone();
		// Not cloned: next() and getPosition() return this array, so a caller's array is updated
		// in place.
		_position = position;
		// reset() copies this start back.
		_start = position.clone();
		_forward = (direction == Direction.FORWARD);
		_axis = axis;
	}

	/**
	 * Starts at the first position in the given direction: all zeros forward, the last index of
	 * each stepped axis in reverse.
	 */
	public PositionIterator(int[] shape, Direction direction, Scope scope) {
		this(shape, new int[shape.length], direction, scope);
		if (!_forward) {
			for (int i = _axis; i < shape.length; i++) {
				// Axes below _axis stay 0.
				_position[i] = _start[i] = shape[i] - 1;
			}
		}
	}

	public boolean hasNext() {
		// The start position is always returned first, before any step.
		if (!_started) {
			return true;
		}
		for (int i = _axis; i < _shape.length; i++) {
			// More positions remain while any stepped axis can still move in the walking
			// direction.
			if (_forward ? _position[i] < _shape[i] - 1 : _position[i] > 0) {
				return true;
			}
		}
		return false;
	}

	public int[] next() {
		if (!_started) {
			_started = true;
			return _position;
		}
		for (int i = _axis; i < _shape.length; i++) {
			if (_forward) {
				// Odometer step: an axis that runs over wraps and carries to the next one out;
				// e.g. shape {_,2,3}: {_,1,0} becomes {_,0,1}.
				if (++_position[i] < _shape[i]) {
					break;
				}
				_position[i] = 0;
			} else {
				if (--_position[i] >= 0) {
					break;
				}
				// Reverse wraps to the last index and carries outward.
				_position[i] = _shape[i] - 1;
			}
		}
		return _position;
	}

	public void reset() {
		// Copies into the same array, so holders of _position see the start again.
		System.arraycopy(_start, 0, _position, 0, _start.length);
		_started = false;
	}

	public int[] getPosition() {
		return _position;
	}
}
