package org.norsavia.array.beta.test;

import org.junit.Assert;

import org.norsavia.array.beta.IFlexArray;
import org.norsavia.iterators.beta.IPositionIterator;

/**
 * Helpers for tests of two-dimensional Integer[] arrays with one element per sample.
 */
public class JTestFlexArray2D {

   private JTestFlexArray2D() {
   }

   /**
    * Sets sample i of trace j to i + j. The value is symmetric in i and j, so it holds after a
    * T21 transpose as well as after a reshape.
    */
   public static void modifyTraceValue(IFlexArray<Integer[]> array) {
      // The iterator walks trace positions; the axis 0 index stays 0.
      IPositionIterator<int[]> it = array.newPositionIterator();
      while (it.hasNext()) {
         int[] position = it.next();
         Integer[] trace = array.getTrace(position);
         for (int i = 0; i < trace.length; i++) {
            // Integer[] traces hold null until written, so every sample is set here.
            trace[i] = i + position[1];
         }
      }
   }

   /**
    * Checks every sample against the value modifyTraceValue wrote.
    */
   public static void validateData(IFlexArray<Integer[]> array) {
      IPositionIterator<int[]> it = array.newPositionIterator();
      while (it.hasNext()) {
         int[] position = it.next();
         Integer[] trace = array.getTrace(position);
         // With one element per sample a trace must have exactly shape[0] values.
         Assert.assertEquals(array.getShape()[0], trace.length);
         for (int i = 0; i < trace.length; i++) {
            Assert.assertEquals("sample " + i + " of trace " + position[1],
                  Integer.valueOf(i + position[1]), trace[i]);
         }
      }
   }
}
