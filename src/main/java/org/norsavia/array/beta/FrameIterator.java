package org.norsavia.array.beta;

import org.norsavia.iterators.beta.IPositionIterator.Direction;
import org.norsavia.iterators.beta.IPositionIterator.Scope;

/**
 * Iterates over the frames of an array; F is the frame type (float[][] for a float array).
 */
public class FrameIterator<F> extends TraceIterator<F> {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public FrameIterator(IFlexArray array) {
		// Only the axes from the frame axis out are stepped; getFrame ignores the lower indices.
		super(array, array.newPositionIterator(Direction.FORWARD, Scope.FRAME_AXIS));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected F get(int[] position) {
		return (F) _array.getFrame(position);
	}
}
