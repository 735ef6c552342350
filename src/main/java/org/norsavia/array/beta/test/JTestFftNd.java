package org.norsavia.array.beta.test;

import java.util.Random;

import org.junit.Assert;
import org.junit.Test;

import org.norsavia.array.beta.FftNd;
import org.norsavia.array.beta.FftNdLocal;
import org.norsavia.array.beta.FlexArray;
import org.norsavia.array.beta.IFlexArray;
import org.norsavia.fft.IFFT;
import org.norsavia.iterators.beta.IPositionIterator;

/**
 * Tests of the N-dimensional FFTs: round trips, forward values and the errors they report.
 */
public class JTestFftNd {

   /** The programs' own round trips: FftNd on a ParallelArray, FftNdLocal on a FlexArray. */
   @Test
   public void testMainRoundTrips() {
      // Runs both programs' own checks; any exception fails the test.
      FftNd.main(new String[0]);
      FftNdLocal.main(new String[0]);
   }

   /** Four transformed axes, the first padded, as a complex transform. */
   @Test
   public void testFourAxisPaddedRoundTrip() {
      int[] shape = {6, 5, 4, 3};
      // With 0.5 on axis 0 the forward shape grows that axis from 6 to 9, as asserted; the other
      // axes keep their length.
      FftNdLocal fft = new FftNdLocal(4, shape, new float[] {0.5f, 0, 0, 0}, IFFT.Type.COMPLEX);
      Assert.assertArrayEquals(new int[] {9, 5, 4, 3}, fft.getForwardShape());
      // Two values per sample for complex data, so each trace has 12 floats.
      IFlexArray<float[]> a = new FlexArray<float[]>(float[].class, 2, shape);
      IPositionIterator<int[]> it = a.newPositionIterator();
      // A fixed seed, so the same values can be drawn again after the round trip.
      Random r = new Random(7);
      while (it.hasNext()) {
         float[] trace = a.getTrace(it.next());
         for (int i = 0; i < trace.length; i++) {
            trace[i] = r.nextFloat();
         }
      }
      fft.forward(a);
      Assert.assertArrayEquals(new int[] {9, 5, 4, 3}, a.getShape());
      fft.inverse(a);
      Assert.assertArrayEquals(shape, a.getShape());
      // The same iterator is rewound; the shape is back to the original, so the positions match.
      it.reset();
      // Reseeding replays the values written before.
      r.setSeed(7);
      while (it.hasNext()) {
         float[] trace = a.getTrace(it.next());
         // 6 samples of 2 values: the padding is gone again.
         Assert.assertEquals(12, trace.length);
         for (int i = 0; i < trace.length; i++) {
            Assert.assertEquals(r.nextFloat(), trace[i], 1e-6f);
         }
      }
   }

   /**
    * sin(2 pi s / 8) along axis 0, the same in each of 4 traces: with exponent sign -1 on the real
    * axis the whole spectrum is -16i at frequency (1, 0) and zero elsewhere.
    */
   @Test
   public void testForwardValues() {
      int[] shape = {8, 4};
      FftNd fft = new FftNd(shape);
      // A real transform of 8 samples keeps 8/2 + 1 = 5 complex values on axis 0.
      Assert.assertArrayEquals(new int[] {5, 4}, fft.getForwardShape());
      IFlexArray<float[]> a = FlexArray.createFloatArray(shape);
      for (int t = 0; t < 4; t++) {
         float[] trace = a.getTrace(new int[] {0, t});
         for (int s = 0; s < 8; s++) {
            trace[s] = (float) Math.sin(2 * Math.PI * s / 8);
         }
      }
      fft.forward(a);
      Assert.assertArrayEquals(new int[] {5, 4}, a.getShape());
      // The output is complex: a real and an imaginary part per sample.
      Assert.assertEquals(2, a.getElementCount());
      for (int t = 0; t < 4; t++) {
         float[] trace = a.getTrace(new int[] {0, t});
         for (int k = 0; k < 5; k++) {
            // sin over 8 samples gives -4i at k = 1; equal traces sum into t = 0 on axis 1, so 4 *
            // -4i = -16i.
            boolean peak = (k == 1 && t == 0);
            // Real parts sit at 2k and are zero everywhere; imaginary parts sit at 2k + 1.
            Assert.assertEquals(0, trace[2 * k], 1e-5f);
            Assert.assertEquals(peak ? -16 : 0, trace[2 * k + 1], 1e-5f);
         }
      }
   }

   @Test
   public void testErrors() {
      // axis counts out of range
      assertFails(() -> new FftNd(4, new int[] {2, 2, 2, 2}, new float[4], IFFT.Type.REAL));
      // With the line above: FftNd rejects four axes and FftNdLocal five.
      assertFails(() -> new FftNdLocal(5, new int[] {2, 2, 2, 2, 2}, new float[5],
            IFFT.Type.REAL));
      // Zero transformed axes.
      assertFails(() -> new FftNdLocal(0, new int[] {2}, new float[1], IFFT.Type.REAL));
      // Three transformed axes on a two-dimensional shape.
      assertFails(() -> new FftNd(3, new int[] {2, 2}, new float[3], IFFT.Type.REAL));
      // a complex transform needs two elements per sample
      assertFails(() -> new FftNd(new int[] {4, 3}, new float[2], IFFT.Type.COMPLEX)
            .forward(FlexArray.createFloatArray(new int[] {4, 3})));
      // more transformed axes than the array has
      assertFails(() -> new FftNdLocal(new int[] {4, 3, 2})
            .forward(FlexArray.createFloatArray(new int[] {4, 3})));
      // the inverse takes complex data only
      assertFails(() -> new FftNd(new int[] {4, 3})
            .inverse(FlexArray.createFloatArray(new int[] {4, 3})));
   }

   /**
    * Passes only if the call throws exactly RuntimeException; a subclass fails the assertion, and
    * no throw reaches Assert.fail.
    */
   private static void assertFails(Runnable call) {
      try {
         call.run();
      } catch (RuntimeException expected) {
         // the checks throw a plain RuntimeException, not an index or null error on the way
         Assert.assertEquals(RuntimeException.class, expected.getClass());
         return;
      }
      Assert.fail("no exception");
   }
}
