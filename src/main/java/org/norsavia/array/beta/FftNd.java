/*
 * Runs an N-dimensional FFT over one to three axes of an IFlexArray in place, applying a
 * one-dimensional SeisFft along axis 0 and then transposing the array so the next axis comes to
 * the front. init builds one SeisFft per axis and records the input and forward shapes. forward
 * and inverse walk the axes in opposite orders, and each pass reshapes the array and switches its
 * element count between 1 (real) and 2 (complex). The transpose loop never reaches the outermost
 * array axis, so when the FFT covers that axis it is swapped in with transposeOuter around one
 * extra pass. An optional MemoryReporter prints usage between passes.
 */
package org.norsavia.array.beta;

import java.util.Arrays;
import java.util.Random;

import org.norsavia.array.TransposeType;
import org.norsavia.distributed.beta.ParallelArray;
import org.norsavia.fft.IFFT;
import org.norsavia.fft.SeisFft;
import org.norsavia.iterators.beta.IPositionIterator;
import org.norsavia.parallel.UniprocessorContext;
import org.norsavia.util.MemoryReporter;
import org.junit.Assert;

public class FftNd {

	/**
	 * One transform per axis; only index 0 can be real-to-complex, and every later axis is built
	 * as COMPLEX.
	 */
	SeisFft[] _ffts;
	int _ndim;
	/**
	 * Shape before forward and after inverse; inverseFft1D takes each axis length back from here.
	 */
	int[] _inShape;
	/**
	 * Axis lengths after forward: each is its SeisFft length, and for real input axis 0 is cut to
	 * the non-redundant half spectrum.
	 */
	int[] _forwardShape;
	/**
	 * True when axis 0 is complex-to-complex. forward then requires two elements, and inverse
	 * keeps axis 0 complex instead of returning real samples.
	 */
	boolean _complex;
	private MemoryReporter _memrp = null;

	public FftNd(
			final int[] shapeIn) {
		int ndim = shapeIn.length;
		init(ndim, shapeIn, new float[ndim], IFFT.Type.REAL);
	}

	public FftNd(
			final int[] shapeIn, final float[] pad, final IFFT.Type type) {
		init(shapeIn.length, shapeIn, pad, type);
	}

	public FftNd(
			final int ndim, final int[] shape, final float[] pad,
			final IFFT.Type type) {
		init(ndim, shape, pad, type);
	}

	public FftNd(
			final int ndim, final int[] shape, final float[] pad,
			final IFFT.Type type, final IFFT.Scale scale) {
		init(ndim, shape, pad, type, scale);
	}

	public void init(
			final int ndim, final int[] shape, final float[] pad,
			final IFFT.Type type) {
		init(ndim, shape, pad, type, IFFT.Scale.INVERSE);
	}

	public void init(
			final int ndim, final int[] shape, final float[] pad,
			final IFFT.Type type, final IFFT.Scale scale) {
		// ndim may be less than shape.length, which leaves the trailing axes untransformed; pad
		// must hold at least ndim entries.
		if (ndim < 1 || ndim > 3 || ndim > shape.length) {
			throw new RuntimeException("Only support 1D, 2D, 3D FFT now! "
					+ ndim);
		}
		_ndim = ndim;
		_ffts = new SeisFft[_ndim];
		_inShape = shape.clone();
		_forwardShape = shape.clone();

		if (type == IFFT.Type.REAL) {
			_ffts[0] = new SeisFft(shape[0], pad[0], type, -1, scale);
		} else {
			_ffts[0] = new SeisFft(shape[0], pad[0], type, 1, scale);
		}
		_forwardShape[0] = _ffts[0].getLength();
		for (int i = 1; i < _ndim; i++) {
			_ffts[i] = new SeisFft(shape[i], pad[i], IFFT.Type.COMPLEX, 1,
					scale);
			_forwardShape[i] = _ffts[i].getLength();
		}
		if (type == IFFT.Type.REAL) {
			_complex = false;
			// A real transform of length n has n/2+1 distinct bins, so 16 gives 9; integer
			// division covers odd n, so 15 gives 8.
			_forwardShape[0] = _forwardShape[0] / 2 + 1;
		} else {
			_complex = true;
		}
	}

	public int[] getForwardShape() {
		return _forwardShape.clone();
	}

	public int[] getInverseShape() {
		return _inShape.clone();
	}

	public void setmemlog(MemoryReporter memrp) {
		_memrp = memrp;
	}

	public void forward(IFlexArray<float[]> gma) {
		if (_complex && (gma.getElementCount() != 2)) {
			throw new RuntimeException("\nInput arrays have wrong element counts:" + gma.getElementCount()
					+ "transform type:" + (_complex ? "Complex": "Real"));
		}
		if (gma.getDimensions() < _ndim) {
			throw new RuntimeException("\nInput arrays have wrong dimensions: " +
					gma.getDimensions() + " fft dimension: " + _ndim);
		}
		int daDim = gma.getDimensions();
		// One array axis is held back from the loop. A 3D array with a 3D FFT gives lDim 2, and
		// axis 2 is done in the outer branch below. A 4D array gives lDim 3 and skips that branch.
		// A 1D array gives lDim 0, so only the outer branch runs.
		int lDim = Math.min(_ndim, daDim - 1);
		if (_memrp != null) System.out.println("before forward 1D FFT:" + _memrp.getMemoryUsage());
		for (int idim = 0; idim < lDim; idim++) {
			forwardFft1D(gma, idim);
			if (_memrp != null) System.out.println("after forward 1D FFT:" + _memrp.getMemoryUsage());
			// forwardFft1D always works on axis 0, so these transposes are what bring the next
			// axis into that slot; with lDim 1 none run.
			if (lDim >= 2) {
				gma.transpose(TransposeType.T21);
				if (_memrp != null) System.out.println("after T21:" + _memrp.getMemoryUsage());
			}
			if (lDim >= 3) {
				gma.transpose(TransposeType.T132);
				if (_memrp != null) System.out.println("after T132:" + _memrp.getMemoryUsage());
			}
		}

		// the outermost axis is transformed after bringing it in with transposeOuter
		if (lDim < _ndim) {
			// The loop's transposes are applied here in reverse order before the pass and in loop
			// order after it, so the held-back axis is transformed with its own SeisFft at index
			// lDim.
			gma.transposeOuter();
			if (lDim >= 3) {
				gma.transpose(TransposeType.T132);
			}
			if (lDim >= 2) {
				gma.transpose(TransposeType.T21);
			}
			forwardFft1D(gma, lDim);
			if (lDim >= 2) {
				gma.transpose(TransposeType.T21);
			}
			if (lDim >= 3) {
				gma.transpose(TransposeType.T132);
			}
			gma.transposeOuter();
		}
	}

	private void forwardFft1D(IFlexArray<float[]> gma, int idim) {
		// Read before setElementCount below: 1 selects realToComplex, and any other count selects
		// complexForward.
		int elem = gma.getElementCount();
		int[] newshape = gma.getShape();
		newshape[0] = _forwardShape[idim];
		IPositionIterator<int[]> dapi = gma.newPositionIterator(IPositionIterator.Direction.FORWARD,
				IPositionIterator.Scope.FRAME_AXIS);
		while (dapi.hasNext()) {
			int[] position = dapi.next();
			float[][] intrcs = gma.getFrame(position);
			// Output traces are always interleaved complex, two floats per bin, sized from the new
			// axis-0 length; the trace count newshape[1] is unchanged.
			float[][] outtrcs = new float[newshape[1]][newshape[0] * 2];
			for (int i = 0; i < outtrcs.length; i++) {
				if (elem == 1)
					_ffts[idim].realToComplex(intrcs[i], outtrcs[i]);
				else
					_ffts[idim].complexForward(intrcs[i], outtrcs[i]);
			}
			gma.putFrame(outtrcs, position);
		}
		// Element count and shape change only after every frame is written, so the iterator and
		// getFrame work on the old layout throughout.
		gma.setElementCount(2);
		gma.reshape(newshape);
	}

	public void inverse(IFlexArray<float[]> gma) {
		if (gma.getElementCount() != 2) {
			throw new RuntimeException("\nInput arrays have wrong element counts:" + gma.getElementCount()
					+ " must be Complex");
		}
		int daDim = gma.getDimensions();
		// Same split as forward; the outer axis, which forward transforms last, is undone first
		// here.
		int lDim = Math.min(_ndim, daDim-1);

		// the outermost axis is transformed after bringing it in with transposeOuter
		if (lDim < _ndim) {
			gma.transposeOuter();
			if (lDim >= 3) {
				gma.transpose(TransposeType.T132);
			}
			if (lDim >= 2) {
				gma.transpose(TransposeType.T21);
			}
			inverseFft1D(gma, lDim);
			if (lDim >= 2) {
				gma.transpose(TransposeType.T21);
			}
			if (lDim >= 3) {
				gma.transpose(TransposeType.T132);
			}
			gma.transposeOuter();
		}
		
		if (_memrp != null) System.out.println("before inverse:" + _memrp.getMemoryUsage());
		// Axes are undone from lDim-1 down to 0, with the transposes applied before each pass in
		// the reverse of forward's order, so axis 0 is inverted last.
		for (int idim = lDim - 1; idim >= 0; idim--) {
			if (lDim >= 3) {
				gma.transpose(TransposeType.T132);
				if (_memrp != null) System.out.println("after T132:" + _memrp.getMemoryUsage());
			}
			if (lDim >= 2) {

				gma.transpose(TransposeType.T21);
				if (_memrp != null) System.out.println("after T21:" + _memrp.getMemoryUsage());
			}
			inverseFft1D(gma, idim);
			if (_memrp != null) System.out.println("after inverse 1D FFT:" + _memrp.getMemoryUsage());
		}
	}

	private void inverseFft1D(IFlexArray<float[]> gma, int idim) {
		int elem = gma.getElementCount();
		int[] newshape = gma.getShape();
		newshape[0] = _inShape[idim];
		// Only axis 0 of a real transform goes back to real samples: with elem 1 each output trace
		// holds _inShape[0] floats from complexToReal. Every other axis stays complex, at two
		// floats per sample.
		if ( idim == 0 && !_complex ) elem = 1;
		IPositionIterator<int[]> dapi = gma.newPositionIterator(IPositionIterator.Direction.FORWARD,
				IPositionIterator.Scope.FRAME_AXIS);
		while (dapi.hasNext()) {
			int[] position = dapi.next();
			float[][] intrcs = gma.getFrame(position);
			float[][] outtrcs = new float[newshape[1]][newshape[0] * elem];
			for (int i = 0; i < outtrcs.length; i++) {
				if (elem == 1)
					_ffts[idim].complexToReal(intrcs[i], outtrcs[i]);
				else
					_ffts[idim].complexInverse(intrcs[i], outtrcs[i]);
			}
			gma.putFrame(outtrcs, position);
		}
		gma.setElementCount( elem );
		gma.reshape(newshape);
	}

	/**
	 * Round-trip check on a 13x17x7 random array: forward then inverse, then the generator is
	 * reseeded with the same seed to replay the input, and each sample must match within 1e-6.
	 */
	public static void main(String[] args) {
		int[] shape = { 13, 17, 7 };
		float pad[] = { 0, 0, 0 };
		FftNd fnd = new FftNd(3, shape, pad, IFFT.Type.REAL);
		IFlexArray<float[]> gma = new ParallelArray<>(float[].class, 1, 
				shape, DecompositionType.BLOCK, new UniprocessorContext());
		int[] pos = new int[3];
		IPositionIterator<int[]> pti = gma.newPositionIterator();
		Random r = new Random(12345L);
		while (pti.hasNext()) {
			pos = pti.next();
			float[] trc = gma.getTrace(pos);
			for (int i = 0; i < shape[0]; i++) {
				trc[i] = r.nextFloat();
			}
		}

		fnd.forward(gma);
		fnd.inverse(gma);
		pti.reset();
		r.setSeed(12345L);
		while (pti.hasNext()) {
			pos = pti.next();
			float[] trc = gma.getTrace(pos);
			for (int i = 0; i < shape[0]; i++) {
				float f1 = trc[i];
				float f2 = r.nextFloat();
				Assert.assertEquals("frequency slice " + i + Arrays.toString(pos), f1, f2, 1e-6f);
			}
		}
	}

}
