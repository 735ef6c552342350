package org.norsavia.array.beta;

import java.lang.reflect.Array;

import org.norsavia.array.TransposeType;
import org.norsavia.iterators.beta.IPositionIterator;
import org.norsavia.iterators.beta.IPositionIterator.Direction;
import org.norsavia.iterators.beta.IPositionIterator.Scope;

/**
 * An in-memory IFlexArray holding one trace array T per position, for any array type T (float[],
 * int[], Integer[] ...). Traces are kept in a flat list with axis 1 varying fastest.
 */
public class FlexArray<T> implements IFlexArray<T> {

	private final Class<T> _traceClass;
	private int _elementCount;
	private int[] _shape;
	/**
	 * The trace of position p is at p[1] + shape[1]*(p[2] + shape[2]*(p[3] ...)), axis 1 fastest.
	 */
	private Object[] _traces;

	public FlexArray(Class<T> traceClass, int elementCount, int[] shape) {
		_traceClass = traceClass;
		_elementCount = elementCount;
		_shape = shape.clone();
		// A one-dimensional shape gives one trace, since traceCount is then an empty product.
		_traces = new Object[traceCount(_shape)];
		// Every trace holds shape[0] samples of _elementCount values.
		int length = _shape[0] * _elementCount;
		for (int i = 0; i < _traces.length; i++) {
			// A null source makes a zeroed trace (null elements for object traces).
			_traces[i] = copyOf(null, length);
		}
	}

	/** Deep copy: the new array holds copies of the traces of the other one. */
	public FlexArray(FlexArray<T> other) {
		_traceClass = other._traceClass;
		_elementCount = other._elementCount;
		_shape = other._shape.clone();
		_traces = new Object[other._traces.length];
		for (int i = 0; i < _traces.length; i++) {
			_traces[i] = copyOf(other._traces[i], Array.getLength(other._traces[i]));
		}
	}

	public static FlexArray<float[]> createFloatArray(int[] shape) {
		return new FlexArray<float[]>(float[].class, 1, shape);
	}

	public static FlexArray<int[]> createIntArray(int[] shape) {
		return new FlexArray<int[]>(int[].class, 1, shape);
	}

	public int getDimensions() {
		return _shape.length;
	}

	public int[] getShape() {
		return _shape.clone();
	}

	public int getElementCount() {
		return _elementCount;
	}

	public void setElementCount(int elementCount) {
		// Only the count changes; traces already stored keep their length.
		_elementCount = elementCount;
	}

	@SuppressWarnings("unchecked")
	public T getTrace(int[] position) {
		// The stored array itself, not a copy; writes into it reach this array.
		return (T) _traces[traceIndex(position, 1)];
	}

	public void putTrace(T trace, int[] position) {
		// The reference is stored as given; its length is not checked.
		_traces[traceIndex(position, 1)] = trace;
	}

	@SuppressWarnings("unchecked")
	public T[] getFrame(int[] position) {
		T[] frame = (T[]) Array.newInstance(_traceClass, _shape[1]);
		// A frame's traces are contiguous because axis 1 varies fastest; lowest 2 points at its
		// first trace.
		System.arraycopy(_traces, traceIndex(position, 2), frame, 0, frame.length);
		return frame;
	}

	public void putFrame(T[] frame, int[] position) {
		System.arraycopy(frame, 0, _traces, traceIndex(position, 2), _shape[1]);
	}

	@SuppressWarnings("unchecked")
	public T[][] getVolume(int[] position) {
		// A two-dimensional array is one frame.
		int frames = (_shape.length > 2) ? _shape[2] : 1;
		T[][] volume = (T[][]) Array.newInstance(_traceClass.arrayType(), frames);
		// A copy, so the caller's position is not changed.
		int[] framePosition = position.clone();
		for (int i = 0; i < frames; i++) {
			if (_shape.length > 2) {
				framePosition[2] = i;
			}
			volume[i] = getFrame(framePosition);
		}
		return volume;
	}

	public void putVolume(T[][] volume, int[] position) {
		// Frames of a volume follow each other shape[1] traces apart, so each one goes in at start
		// + i*shape[1].
		int start = traceIndex(position, 3);
		for (int i = 0; i < volume.length; i++) {
			System.arraycopy(volume[i], 0, _traces, start + i * _shape[1], _shape[1]);
		}
	}

	public void reshape(int[] shape) {
		int[] newShape = shape.clone();
		Object[] traces = new Object[traceCount(newShape)];
		int length = newShape[0] * _elementCount;
		// The iterator walks new positions in the order of the new trace list, so t matches
		// position.
		PositionIterator it = new PositionIterator(newShape, Direction.FORWARD, Scope.TRACE_AXIS);
		for (int t = 0; t < traces.length; t++) {
			int[] position = it.next();
			Object old = null;
			// Positions outside the old shape get a zero trace.
			if (contains(position)) {
				old = _traces[traceIndex(position, 1)];
			}
			// A trace already of the new length (as put by the FFTs) is kept as it is.
			traces[t] = (old != null && Array.getLength(old) == length) ? old : copyOf(old, length);
		}
		_shape = newShape;
		_traces = traces;
	}

	public void transpose(TransposeType type) {
		permute(type.getOrder(_shape.length));
	}

	public void transposeOuter() {
		int rank = _shape.length;
		int[] order = new int[rank];
		for (int i = 0; i < rank; i++) {
			order[i] = i;
		}
		// Swaps the last two axes; in 2D these are samples and traces, so samples get copied.
		order[rank - 2] = rank - 1;
		order[rank - 1] = rank - 2;
		permute(order);
	}

	public IPositionIterator<int[]> newPositionIterator() {
		return newPositionIterator(Direction.FORWARD, Scope.TRACE_AXIS);
	}

	public IPositionIterator<int[]> newPositionIterator(Direction direction, Scope scope) {
		return new PositionIterator(_shape, direction, scope);
	}

	/**
	 * Reorders the axes so that new axis k is old axis order[k], moving whole samples. When axis 0
	 * stays in place only the trace references move; otherwise the samples are copied into new
	 * traces.
	 */
	private void permute(int[] order) {
		int rank = _shape.length;
		int[] newShape = new int[rank];
		// stride[a]: the step in new trace index for one step along old axis a
		int[] stride = new int[rank];
		int step = 1;
		// E.g. old shape {2,3,4} with order {2,0,1}: new shape {4,2,3}, stride[0] = 1, stride[1] =
		// 2; stride[2] stays 0.
		for (int k = 0; k < rank; k++) {
			newShape[k] = _shape[order[k]];
			if (k > 0) {
				stride[order[k]] = step;
				step *= newShape[k];
			}
		}
		// The old axis that becomes the sample axis; its stride is never set, so it is skipped
		// when computing base.
		int sampleAxis = order[0];
		int ec = _elementCount;
		Object[] traces = new Object[traceCount(newShape)];
		// When samples move, every new trace is first made zeroed, then filled piece by piece
		// below.
		if (sampleAxis != 0) {
			for (int t = 0; t < traces.length; t++) {
				traces[t] = copyOf(null, newShape[0] * ec);
			}
		}
		// Old positions come in old trace-list order, matching the for-each over _traces.
		PositionIterator it = new PositionIterator(_shape, Direction.FORWARD, Scope.TRACE_AXIS);
		for (Object trace : _traces) {
			int[] position = it.next();
			int base = 0;
			for (int i = 1; i < rank; i++) {
				if (i != sampleAxis) {
					base += position[i] * stride[i];
				}
			}
			if (sampleAxis == 0) {
				// Axis 0 stays, so the trace array itself is reused, not copied.
				traces[base] = trace;
				continue;
			}
			// This old trace fills the slot of its sampleAxis index in each new trace it touches.
			int offset = position[sampleAxis] * ec;
			for (int s = 0; s < _shape[0]; s++) {
				// Old sample s goes to the new trace stride[0] further along per step, moving its
				// ec values together.
				System.arraycopy(trace, s * ec, traces[base + s * stride[0]], offset, ec);
			}
		}
		_shape = newShape;
		_traces = traces;
	}

	/** Index in the trace list of the position, with the indices of axes below lowest taken as 0. */
	private int traceIndex(int[] position, int lowest) {
		int index = 0;
		for (int i = _shape.length - 1; i >= 1; i--) {
			// Horner form from the outermost axis; e.g. shape {_,3,4}, position {_,2,1}: (0*4 +
			// 1)*3 + 2 = 5.
			index = index * _shape[i] + ((i < lowest) ? 0 : position[i]);
		}
		return index;
	}

	private boolean contains(int[] position) {
		for (int i = 1; i < _shape.length; i++) {
			// Axis 0 is not checked: a trace has no position along it.
			if (position[i] >= _shape[i]) {
				return false;
			}
		}
		return true;
	}

	private static int traceCount(int[] shape) {
		int count = 1;
		for (int i = 1; i < shape.length; i++) {
			// Product of all axes but axis 0.
			count *= shape[i];
		}
		return count;
	}

	/** A new trace of the given length holding the start of src, or zeros where src is null. */
	private Object copyOf(Object src, int length) {
		// The element type comes from the trace class, so a new Integer[] trace holds nulls.
		Object trace = Array.newInstance(_traceClass.getComponentType(), length);
		if (src != null) {
			// Only the overlap is copied: a longer src is cut, a shorter one leaves zeros after
			// it.
			System.arraycopy(src, 0, trace, 0, Math.min(length, Array.getLength(src)));
		}
		return trace;
	}
}
