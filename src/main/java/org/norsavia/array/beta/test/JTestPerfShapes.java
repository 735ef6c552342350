/*
 * Pins down the shape lists JPerfTestShapes.getShapes returns for SMALL and ONE_G in two and three
 * dimensions, and how parseArgs picks a size from flags, defaulting to SMALL.
 */
package org.norsavia.array.beta.test;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Checks the shapes and the flags the timing programs run with.
 */
public class JTestPerfShapes {

   @Test
   public void testGetShapes() {
      List<int[]> small3 = JPerfTestShapes.getShapes(JPerfTestShapes.Size.SMALL,
            JPerfTestShapes.Dimensions.THREE);
      // SMALL in three dimensions gives four shapes that share their first two axes, so only the
      // last axis varies.
      Assert.assertEquals(4, small3.size());
      int[] frames = {5, 20, 83, 333};
      for (int i = 0; i < 4; i++) {
         Assert.assertArrayEquals(new int[] {1601, 251, frames[i]}, small3.get(i));
      }
      List<int[]> small2 = JPerfTestShapes.getShapes(JPerfTestShapes.Size.SMALL,
            JPerfTestShapes.Dimensions.TWO);
      // The two-dimensional lists keep 1601 as the first axis and put the varying count last.
      int[] traces = {1309, 5239, 20958, 83833};
      for (int i = 0; i < 4; i++) {
         Assert.assertArrayEquals(new int[] {1601, traces[i]}, small2.get(i));
      }
      List<int[]> one3 = JPerfTestShapes.getShapes(JPerfTestShapes.Size.ONE_G,
            JPerfTestShapes.Dimensions.THREE);
      Assert.assertEquals(1, one3.size());
      Assert.assertArrayEquals(new int[] {1601, 1001, 167}, one3.get(0));
      List<int[]> one2 = JPerfTestShapes.getShapes(JPerfTestShapes.Size.ONE_G,
            JPerfTestShapes.Dimensions.TWO);
      Assert.assertArrayEquals(new int[] {1601, 167667}, one2.get(0));
   }

   @Test
   public void testParseArgsTakesLastSize() {
      Assert.assertEquals(JPerfTestShapes.Size.SMALL,
            JPerfTestShapes.parseArgs(new String[0], false));
      // When several size flags appear, the last one, -2G, wins, and -memoryPrint between them
      // does not change the size.
      Assert.assertEquals(JPerfTestShapes.Size.TWO_G,
            JPerfTestShapes.parseArgs(new String[] {"-large", "-memoryPrint", "-2G"}, false));
   }
}
