package org.norsavia.fft;

import java.util.Arrays;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * One-dimensional FFT of n samples, zero-padded to getLength(). The forward transform uses the
 * exponent sign given, the inverse the opposite one. Complex values are interleaved (re, im)
 * pairs. The work is done in double by JTransforms, which takes any length.
 */
public class SeisFft {

	private final int _n;
	private final int _length;
	private final int _sign;
	private final double _inverseScale;
	private final DoubleFFT_1D _fft;
	private final double[] _buffer;

	/**
	 * @param n the number of samples
	 * @param pad extra length as a fraction of n: the length is n*(1+pad) rounded up
	 * @param type REAL or COMPLEX (the calls choose the kind of transform)
	 * @param sign the exponent sign of the forward transform, 1 or -1
	 * @param scale INVERSE puts 1/length on the inverse
	 */
	public SeisFft(int n, float pad, IFFT.Type type, int sign, IFFT.Scale scale) {
		_n = n;
		// n=1000 with pad 0.5 gives 1500; pad=0 skips the double arithmetic, so the length is
		// exactly n.
		_length = (pad == 0) ? n : (int) Math.ceil(n * (1.0 + pad));
		_sign = sign;
		// 1/_length rather than 1/n, so a padded forward and inverse pair gives back the input.
		_inverseScale = (scale == IFFT.Scale.INVERSE) ? 1.0 / _length : 1.0;
		_fft = new DoubleFFT_1D(_length);
		// Twice the length: realForwardFull and the complex transforms work on length interleaved
		// (re, im) pairs.
		_buffer = new double[2 * _length];
	}

	/** The transform length. */
	public int getLength() {
		return _length;
	}

	/** out gets the length/2+1 non-negative frequencies of the first n real values of in. */
	public void realToComplex(float[] in, float[] out) {
		// Zeroing pads the samples past n, since realForwardFull reads length values.
		Arrays.fill(_buffer, 0.0);
		for (int i = 0; i < _n; i++) {
			_buffer[i] = in[i];
		}
		_fft.realForwardFull(_buffer);
		// JTransforms' forward exponent is -1; for real input, the conjugate gives the +1
		// transform.
		if (_sign > 0) {
			conjugate();
		}
		copyOut(out, 1.0);
	}

	/** out gets the length complex values of the first n complex values of in. */
	public void complexForward(float[] in, float[] out) {
		Arrays.fill(_buffer, 0.0);
		for (int i = 0; i < 2 * _n; i++) {
			_buffer[i] = in[i];
		}
		transform(_sign);
		copyOut(out, 1.0);
	}

	/** Undoes realToComplex: out gets the first out.length real values. */
	public void complexToReal(float[] in, float[] out) {
		// Rebuilds the full spectrum from the non-negative half, X[length-k] being the conjugate
		// of X[k]: with length 8, k=5 takes the conjugate of in[3].
		int half = _length / 2;
		for (int k = 0; k < _length; k++) {
			int j = (k <= half) ? k : _length - k;
			_buffer[2 * k] = in[2 * j];
			_buffer[2 * k + 1] = (k <= half) ? in[2 * j + 1] : -in[2 * j + 1];
		}
		transform(-_sign);
		for (int i = 0; i < out.length; i++) {
			out[i] = (float) (_buffer[2 * i] * _inverseScale);
		}
	}

	/** Undoes complexForward: out gets the first out.length/2 complex values. */
	public void complexInverse(float[] in, float[] out) {
		for (int i = 0; i < 2 * _length; i++) {
			_buffer[i] = in[i];
		}
		transform(-_sign);
		copyOut(out, _inverseScale);
	}

	/** JTransforms' forward transform has exponent sign -1, its inverse +1. */
	private void transform(int sign) {
		if (sign < 0) {
			_fft.complexForward(_buffer);
		} else {
			// false leaves JTransforms' own 1/length off, so only _inverseScale applies.
			_fft.complexInverse(_buffer, false);
		}
	}

	private void conjugate() {
		for (int i = 1; i < _buffer.length; i += 2) {
			_buffer[i] = -_buffer[i];
		}
	}

	private void copyOut(float[] out, double scale) {
		for (int i = 0; i < out.length; i++) {
			out[i] = (float) (_buffer[i] * scale);
		}
	}
}
