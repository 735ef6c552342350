package org.norsavia.fft;

/**
 * The kinds of one-dimensional FFT.
 */
public interface IFFT {

	/** REAL transforms real samples to their non-negative frequencies; COMPLEX is complex to complex. */
	enum Type {
		REAL, COMPLEX
	}

	/** INVERSE puts the 1/length factor on the inverse transform. */
	enum Scale {
		/**
		 * SeisFft leaves the inverse unscaled for any other value, null included.
		 */
		INVERSE
	}
}
