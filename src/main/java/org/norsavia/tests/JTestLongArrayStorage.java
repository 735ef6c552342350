package org.norsavia.tests;

import junit.framework.TestCase;

import org.norsavia.array.LongArrayStorage;

/**
 * Ranges and fills that cross the arrays a LongArrayStorage holds its values in.
 */
public class JTestLongArrayStorage extends TestCase {

   public void testRangeSpanningArrays() {
      // 3 arrays of 4 values; the range 2..10 touches all three
      LongArrayStorage as = new LongArrayStorage(float.class, 4, 3);
      float[] src = {0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
      // Writes src[2..10], the values 1 to 9, to indices 2 to 10, so index i holds i-1 and indices
      // 0 and 1 stay 0.
      as.putArray(src, 2, 9, 2L);
      float[] dst = new float[12];
      as.getArray(dst, 1, 11, 0L);
      assertEquals(0.f, dst[1]);
      assertEquals(0.f, dst[2]);
      for (int i = 2; i < 11; i++) {
         assertEquals((float) (i - 1), dst[i + 1]);
         assertEquals((float) (i - 1), as.getFloat(i));
      }
   }

   public void testStridedFill() {
      LongArrayStorage as = new LongArrayStorage(double.class, 4, 3);
      // From index 1, every 3rd value, 4 times: indices 1, 4, 7 and 10, touching all three arrays.
      as.fill(5., 1L, 3L, 4L);
      for (int i = 0; i < 12; i++) {
         double expected = (i % 3 == 1) ? 5. : 0.;
         assertEquals(expected, as.getDouble(i));
      }
   }
}
