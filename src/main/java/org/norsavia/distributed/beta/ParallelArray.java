package org.norsavia.distributed.beta;

import org.norsavia.array.beta.DecompositionType;
import org.norsavia.array.beta.FlexArray;
import org.norsavia.iterators.beta.IPositionIterator;
import org.norsavia.iterators.beta.IPositionIterator.Direction;
import org.norsavia.iterators.beta.IPositionIterator.Scope;
import org.norsavia.parallel.IParallelContext;

/**
 * An array whose outermost axis is split over the processes of a parallel context; its position
 * iterators visit only this process's block. UniprocessorContext is the only context, so the
 * block is the whole array: storage and transposes, transposeOuter included, are FlexArray's.
 */
public class ParallelArray<T> extends FlexArray<T> {

	private final IParallelContext _context;

	/** BLOCK, the only decomposition type, gives each process one contiguous block. */
	public ParallelArray(Class<T> traceClass, int elementCount, int[] shape,
			DecompositionType decompositionType, IParallelContext context) {
		super(traceClass, elementCount, shape);
		_context = context;
	}

	/**
	 * The block of the outermost axis held by this process, {first, end}, for the current shape.
	 */
	public int[] getDecomposition() {
		// The outermost axis is the last entry of the shape.
		int n = getShape()[getDimensions() - 1];
		int size = _context.getSize();
		int rank = _context.getRank();
		// Blocks are contiguous, cover 0 to n and differ in length by at most one: n=10 over 3
		// processes gives {0,3}, {3,6}, {6,10}.
		return new int[] { n * rank / size, n * (rank + 1) / size };
	}

	@Override
	public IPositionIterator<int[]> newPositionIterator(Direction direction, Scope scope) {
		// The block is fixed when the iterator is made, so a later change of shape does not reach
		// that iterator.
		return new ParallelArrayPositionIterator(getDecomposition(), getShape(), direction, scope);
	}
}
