package org.norsavia.array.beta.test;

import org.junit.Assert;
import org.junit.Test;

import org.norsavia.array.TransposeType;
import org.norsavia.array.beta.FlexArray;
import org.norsavia.array.beta.IFlexArray;
import org.norsavia.array.beta.PositionIterator;
import org.norsavia.iterators.beta.IPositionIterator;

/**
 * Checks the values, not only the shapes, after transposes and reshapes of FlexArray.
 */
public class JTestFlexArrayTranspose {

   /**
    * Fills each value with its flat index in the array (axis 0 fastest, the elements of a sample
    * before that).
    */
   private static IFlexArray<int[]> filled(int elementCount, int... shape) {
      IFlexArray<int[]> a = new FlexArray<int[]>(int[].class, elementCount, shape);
      IPositionIterator<int[]> it = a.newPositionIterator();
      int value = 0;
      while (it.hasNext()) {
         int[] trace = a.getTrace(it.next());
         for (int i = 0; i < trace.length; i++) {
            // Traces come with axis 1 fastest and each holds axis 0, so the count is the flat
            // index; e.g. shape {2,3}: trace 1 holds 2 and 3.
            trace[i] = value++;
         }
      }
      return a;
   }

   /**
    * Checks that new axis k of a holds old axis order[k] of an array made by filled(oldShape).
    */
   private static void assertMoved(IFlexArray<int[]> a, int[] oldShape, int... order) {
      int ec = a.getElementCount();
      int[] shape = a.getShape();
      int[] old = new int[shape.length];
      // A fresh zero start, apart from the array's own iterators.
      PositionIterator it = new PositionIterator(shape, new int[shape.length],
            IPositionIterator.Direction.FORWARD, IPositionIterator.Scope.TRACE_AXIS);
      while (it.hasNext()) {
         int[] position = it.next();
         int[] trace = a.getTrace(position);
         Assert.assertEquals(shape[0] * ec, trace.length);
         for (int s = 0; s < shape[0]; s++) {
            // Writes into the iterator's own array; position[0] is set back to 0 below so the next
            // step starts clean.
            position[0] = s;
            for (int k = 0; k < shape.length; k++) {
               // Inverts the permutation: new axis k maps back to old axis order[k].
               old[order[k]] = position[k];
            }
            int index = 0;
            for (int k = shape.length - 1; k >= 0; k--) {
               // Flat index in the old shape with axis 0 fastest, matching filled().
               index = index * oldShape[k] + old[k];
            }
            for (int e = 0; e < ec; e++) {
               // Whole samples move: element e stays element e of its sample.
               Assert.assertEquals(index * ec + e, trace[s * ec + e]);
            }
         }
         position[0] = 0;
      }
   }

   @Test
   public void testTransposeValues() {
      int[] shape3 = {2, 3, 4};
      TransposeType[] types = {TransposeType.T21, TransposeType.T213, TransposeType.T132,
            TransposeType.T312, TransposeType.T231, TransposeType.T321};
      // the old axis each new axis holds
      int[][] orders = {{1, 0, 2}, {1, 0, 2}, {0, 2, 1}, {2, 0, 1}, {1, 2, 0}, {2, 1, 0}};
      for (int i = 0; i < types.length; i++) {
         IFlexArray<int[]> a = filled(1, shape3);
         a.transpose(types[i]);
         assertMoved(a, shape3, orders[i]);
      }
      int[] shape4 = {2, 3, 4, 5};
      IFlexArray<int[]> a = filled(1, shape4);
      a.transpose(TransposeType.T1243);
      assertMoved(a, shape4, 0, 1, 3, 2);
      a = filled(1, shape4);
      a.transpose(TransposeType.T21);
      assertMoved(a, shape4, 1, 0, 2, 3);

      // T312 and T231 undo each other
      a = filled(1, shape3);
      a.transpose(TransposeType.T312);
      a.transpose(TransposeType.T231);
      // The identity order: the round trip restores every value.
      assertMoved(a, shape3, 0, 1, 2);
   }

   @Test
   public void testTransposeOuterValues() {
      IFlexArray<int[]> a = filled(1, 2, 3, 4);
      a.transposeOuter();
      // In 3D the outer axes are traces and frames, so the samples stay.
      assertMoved(a, new int[] {2, 3, 4}, 0, 2, 1);
      // In 2D the outer axes are the samples and the traces.
      a = filled(1, 3, 4);
      a.transposeOuter();
      assertMoved(a, new int[] {3, 4}, 1, 0);
   }

   @Test
   public void testTransposeMovesWholeSamples() {
      // Two elements per sample on shape {3,4,2}: T21 moves samples, which must keep their pairs.
      IFlexArray<int[]> a = filled(2, 3, 4, 2);
      a.transpose(TransposeType.T21);
      Assert.assertArrayEquals(new int[] {4, 3, 2}, a.getShape());
      assertMoved(a, new int[] {3, 4, 2}, 1, 0, 2);
   }

   @Test
   public void testReshapeValues() {
      // Growing keeps every value at its index and zeroes the new parts.
      IFlexArray<int[]> a = filled(1, 2, 3, 2);
      a.reshape(new int[] {3, 4, 3});
      int[] position = new int[3];
      for (position[2] = 0; position[2] < 3; position[2]++) {
         for (position[1] = 0; position[1] < 4; position[1]++) {
            int[] trace = a.getTrace(position);
            for (int s = 0; s < 3; s++) {
               boolean kept = s < 2 && position[1] < 3 && position[2] < 2;
               // Old shape {2,3,2}: the flat index s + 2*(p1 + 3*p2), the value filled() wrote.
               int expected = kept ? s + 2 * (position[1] + 3 * position[2]) : 0;
               Assert.assertEquals(expected, trace[s]);
            }
         }
      }
      // Shrinking keeps the values of the remaining region.
      a = filled(1, 3, 4, 3);
      a.reshape(new int[] {2, 2, 2});
      for (position[2] = 0; position[2] < 2; position[2]++) {
         for (position[1] = 0; position[1] < 2; position[1]++) {
            // Old shape {3,4,3}: samples 0 and 1 of old trace p1 + 4*p2, i.e. 3*trace and 3*trace
            // + 1.
            Assert.assertArrayEquals(new int[] {3 * (position[1] + 4 * position[2]),
                  1 + 3 * (position[1] + 4 * position[2])}, a.getTrace(position));
         }
      }
   }
}
