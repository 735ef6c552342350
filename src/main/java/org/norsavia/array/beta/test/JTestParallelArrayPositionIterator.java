package org.norsavia.array.beta.test;

import org.junit.Assert;
import org.junit.Test;

import org.norsavia.distributed.beta.ParallelArrayPositionIterator;
import org.norsavia.iterators.beta.IPositionIterator;

/**
 * The parallel position iterator visits only the block of the outermost axis it is given.
 */
public class JTestParallelArrayPositionIterator {

   @Test
   public void testReverseWithinBlock() {
      // frames 1 and 2 of 4 are local
      ParallelArrayPositionIterator it = new ParallelArrayPositionIterator(new int[] {1, 3},
            new int[] {4, 2, 4}, IPositionIterator.Direction.REVERSE,
            IPositionIterator.Scope.TRACE_AXIS);
      // Reverse starts at the last local frame, 2, and the last trace, 1; traces step fastest, and
      // frames 0 and 3 are never visited.
      int[][] expected = {{0, 1, 2}, {0, 0, 2}, {0, 1, 1}, {0, 0, 1}};
      // Four positions: two traces in each of the two local frames.
      for (int[] position : expected) {
         Assert.assertTrue(it.hasNext());
         Assert.assertArrayEquals(position, it.next());
      }
      Assert.assertFalse(it.hasNext());
   }
}
