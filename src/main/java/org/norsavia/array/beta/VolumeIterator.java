package org.norsavia.array.beta;

import org.norsavia.iterators.beta.IPositionIterator.Direction;
import org.norsavia.iterators.beta.IPositionIterator.Scope;

/**
 * Iterates over the volumes of an array; V is the volume type (float[][][] for a float array).
 */
public class VolumeIterator<V> extends TraceIterator<V> {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public VolumeIterator(IFlexArray array) {
		// Only the axes from the volume axis out are stepped; getVolume builds each volume from
		// its frames.
		super(array, array.newPositionIterator(Direction.FORWARD, Scope.VOLUME_AXIS));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected V get(int[] position) {
		return (V) _array.getVolume(position);
	}
}
