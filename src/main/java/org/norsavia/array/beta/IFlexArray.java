package org.norsavia.array.beta;

import org.norsavia.array.TransposeType;
import org.norsavia.iterators.beta.IPositionIterator;

/**
 * An N-dimensional array of traces. Axis 0 holds the samples of a trace, axis 1 the traces of a
 * frame, axis 2 the frames of a volume, axis 3 the volumes. A sample is getElementCount() values,
 * so a trace is one array T of shape[0]*elementCount values. Positions name one index per axis;
 * the get and put calls ignore the indices below the level they address.
 */
public interface IFlexArray<T> {

	int getDimensions();

	/** Returns a copy of the shape. */
	int[] getShape();

	int getElementCount();

	void setElementCount(int elementCount);

	/** Returns the stored trace itself: writes into it reach the array. */
	T getTrace(int[] position);

	void putTrace(T trace, int[] position);

	/**
	 * The shape[1] traces at the position's indices from axis 2 out.
	 */
	T[] getFrame(int[] position);

	void putFrame(T[] frame, int[] position);

	T[][] getVolume(int[] position);

	void putVolume(T[][] volume, int[] position);

	/**
	 * Changes the length of the axes, keeping the rank. Values keep their index where the old and
	 * new shapes overlap; new parts are zero (null for objects).
	 */
	void reshape(int[] shape);

	/**
	 * Moves the values in the axis order TransposeType names; the shape changes to match.
	 */
	void transpose(TransposeType type);

	/** Swaps the two outermost axes. */
	void transposeOuter();

	/** Walks all trace positions forward. */
	IPositionIterator<int[]> newPositionIterator();

	/**
	 * The scope sets the lowest stepped axis; lower indices stay as they start.
	 */
	IPositionIterator<int[]> newPositionIterator(IPositionIterator.Direction direction,
			IPositionIterator.Scope scope);
}
