/*
 * Runs an N-dimensional FFT over one to four axes of an IFlexArray in place, applying a
 * one-dimensional SeisFft along axis 0 and transposing between passes to bring each further axis
 * to the front. init creates one SeisFft per axis and records the input and forward shapes.
 * forward and inverse use those shapes to reshape the array after each pass, switching its element
 * count between 1 (real) and 2 (complex). The transpose cycle alone reaches every transformed
 * axis, with no separate handling of the outermost one.
 */
package org.norsavia.array.beta;

import java.util.Arrays;
import java.util.Random;

import org.norsavia.array.TransposeType;
import org.norsavia.fft.IFFT;
import org.norsavia.fft.SeisFft;
import org.norsavia.iterators.beta.IPositionIterator;
import org.norsavia.util.MemoryReporter;
import org.junit.Assert;

public class FftNdLocal {

	/**
	 * One transform per axis; only index 0 can be real-to-complex.
	 */
	SeisFft[] _ffts;
	int _ndim;
	int[] _inShape;
	/**
	 * Axis lengths after forward; for real input axis 0 holds only the half spectrum.
	 */
	int[] _forwardShape;
	/**
	 * Decides whether forward demands two elements and whether inverse returns axis 0 as real or
	 * complex.
	 */
	boolean _complex;
	private MemoryReporter _memrp = null;

	public FftNdLocal(
			final int[] shapeIn) {
		int ndim = shapeIn.length;
		init(ndim, shapeIn, new float[ndim], IFFT.Type.REAL);
	}

	public FftNdLocal(
			final int[] shapeIn, final float[] pad, final IFFT.Type type) {
		init(shapeIn.length, shapeIn, pad, type);
	}

	public FftNdLocal(
			final int ndim, final int[] shape, final float[] pad,
			final IFFT.Type type) {
		init(ndim, shape, pad, type);
	}

	public FftNdLocal(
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
		// Four axes are accepted because forward and inverse add a T1243 transpose once lDim
		// reaches 4.
		if (ndim < 1 || ndim > 4 || ndim > shape.length) {
			throw new RuntimeException("Only support 1D, 2D, 3D, 4D FFT now! "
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
			// n/2+1 distinct bins of a real transform: a length of 16 gives 9, and 15 gives 8.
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
		// No axis is held back: lDim is simply the smaller of the FFT and array ranks, so a 3D FFT
		// on a 5D array gives lDim 3.
		int lDim = Math.min(_ndim, daDim );
		if (_memrp != null) System.out.println("before forward 1D FFT:" + _memrp.getMemoryUsage());
		for (int idim = 0; idim < lDim; idim++) {
			forwardFft1D(gma, idim);
			if (_memrp != null) System.out.println("after forward 1D FFT:" + _memrp.getMemoryUsage());
			// forwardFft1D always works on axis 0; these transposes, which grow in number with
			// lDim, are what bring the next axis to that slot.
			if (lDim >= 2) {
				gma.transpose(TransposeType.T21);
				if (_memrp != null) System.out.println("after T21:" + _memrp.getMemoryUsage());
			}
			if (lDim >= 3) {
				gma.transpose(TransposeType.T132);
				if (_memrp != null) System.out.println("after T132:" + _memrp.getMemoryUsage());
			}
			if (lDim >= 4) {
				gma.transpose(TransposeType.T1243);
				if (_memrp != null) System.out.println("after T1243:" + _memrp.getMemoryUsage());
			}
		}

	}

	private void forwardFft1D(IFlexArray<float[]> gma, int idim) {
		int elem = gma.getElementCount();
		int[] newshape = gma.getShape();
		// Axis 0 takes its transformed length, for example 9 bins for a real axis of length 16;
		// the other axes keep their sizes.
		newshape[0] = _forwardShape[idim];
		IPositionIterator<int[]> dapi = gma.newPositionIterator(IPositionIterator.Direction.FORWARD,
				IPositionIterator.Scope.FRAME_AXIS);
		while (dapi.hasNext()) {
			int[] position = dapi.next();
			float[][] intrcs = gma.getFrame(position);
			// Always two floats per bin, whatever the input element count, and newshape[1] traces
			// per frame.
			float[][] outtrcs = new float[newshape[1]][newshape[0] * 2];
			for (int i = 0; i < outtrcs.length; i++) {
				if (elem == 1)
					_ffts[idim].realToComplex(intrcs[i], outtrcs[i]);
				else
					_ffts[idim].complexForward(intrcs[i], outtrcs[i]);
			}
			gma.putFrame(outtrcs, position);
		}
		// Element count and shape change only after all frames are written, so iteration uses the
		// old layout.
		gma.setElementCount(2);
		gma.reshape(newshape);
	}

	public void inverse(IFlexArray<float[]> gma) {
		if (gma.getElementCount() != 2) {
			throw new RuntimeException("\nInput arrays have wrong element counts:" + gma.getElementCount()
					+ " must be Complex");
		}
		int daDim = gma.getDimensions();
		int lDim = Math.min(_ndim, daDim);

		if (_memrp != null) System.out.println("before inverse:" + _memrp.getMemoryUsage());
		// Runs from the last transformed axis to axis 0, with the transposes in the reverse of
		// forward's order before each pass.
		for (int idim = lDim - 1; idim >= 0; idim--) {
			if (lDim >= 4) {
				gma.transpose(TransposeType.T1243);
				if (_memrp != null) System.out.println("after T1243:" + _memrp.getMemoryUsage());
			}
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
		// For a real transform only axis 0 returns to real samples through complexToReal; every
		// other pass stays complex.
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
	 * Round-trip check on a local 13x17x7 array: random fill, forward, inverse, then a reseeded
	 * generator replays the input, and each sample must match within 1e-6.
	 */
	public static void main(String[] args) {
		int[] shape = { 13, 17, 7 };
		float pad[] = { 0, 0, 0 };
		FftNdLocal fnd = new FftNdLocal(3, shape, pad, IFFT.Type.REAL);
		IFlexArray<float[]> gma = FlexArray.createFloatArray(shape);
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
