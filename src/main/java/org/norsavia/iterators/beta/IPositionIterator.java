package org.norsavia.iterators.beta;

/**
 * Walks the positions of an array, one index per axis.
 */
public interface IPositionIterator<T> {

	enum Direction {
		FORWARD, REVERSE
	}

	/**
	 * The lowest axis that is stepped: TRACE_AXIS steps axes 1 and up (one position per trace),
	 * FRAME_AXIS axes 2 and up, VOLUME_AXIS axes 3 and up.
	 */
	enum Scope {
		TRACE_AXIS, FRAME_AXIS, VOLUME_AXIS;

		public int getAxis() {
			// Depends on declaration order: TRACE_AXIS 1, FRAME_AXIS 2, VOLUME_AXIS 3; reordering
			// the constants changes the axes.
			return ordinal() + 1;
		}
	}

	boolean hasNext();

	T next();

	void reset();

	T getPosition();
}
