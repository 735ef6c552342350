/*
 * Exercises a FlexArray of Integer[] elements with shape {11,5} by writing trace values and
 * checking them through the shared JTestFlexArray2D helpers. Each test builds a fresh array,
 * writes and validates it, then checks that the data still validates after a reshape, a T21
 * transpose or a copy. The tests share only the logger and the handler set up in the static block.
 */
package org.norsavia.array.beta.test;

import edu.mines.jtk.util.CleanHandler;

import java.util.logging.Logger;

import junit.framework.Assert;

import org.norsavia.array.TransposeType;
import org.norsavia.array.beta.FlexArray;
import org.norsavia.array.beta.IFlexArray;
import org.junit.Test;

public class JTestFlexArrayObjects {
   private static final Logger LOG = Logger.getLogger(JTestFlexArrayObjects.class.getName());

   static {
      // The static block runs once, when the class loads, so the handler is installed before any
      // test method logs.
      CleanHandler.setDefaultHandler();
   }

   @Test
   public void testGetTraceIO() {
      int[] shape = {11,5};
      IFlexArray<Integer[]> aa = new FlexArray<Integer[]>(Integer[].class, 1, shape);

      // Modify the trace values
      JTestFlexArray2D.modifyTraceValue(aa);
      // Validate against expected results
      JTestFlexArray2D.validateData(aa);
   }

   @Test
   public void testReshape0() {
      int[] shape = {11,5};
      int[] shape2 = {3,5};
      IFlexArray<Integer[]> aa = new FlexArray<Integer[]>(Integer[].class, 1, shape);

      // Modify the trace values
      JTestFlexArray2D.modifyTraceValue(aa);
      // Validate against expected results
      JTestFlexArray2D.validateData(aa);

      // Shrinking the first axis from 11 to 3 keeps the second axis at 5, and the same
      // validateData check is then run on the smaller result.
      aa.reshape(shape2);

      Assert.assertEquals(shape2[0], aa.getShape()[0]);
      Assert.assertEquals(shape2[1], aa.getShape()[1]);

      // Validate against expected results
      JTestFlexArray2D.validateData(aa);
   }

   @Test
   public void testT21() {
      int[] shape = {11,5};
      IFlexArray<Integer[]> aa = new FlexArray<Integer[]>(Integer[].class, 1, shape);

      // Modify the trace values
      JTestFlexArray2D.modifyTraceValue(aa);
      // Validate against expected results
      JTestFlexArray2D.validateData(aa);

      // T21 swaps the first two axis lengths, so the 11x5 array becomes 5x11 before it is
      // validated again.
      aa.transpose(TransposeType.T21);

      // Validate against expected results
      JTestFlexArray2D.validateData(aa);
   }

   @Test
   public void testTCopyConstructor() {
      int[] shape = {11,5};
      int[] shape2 = {1,5};
      IFlexArray<Integer[]> aa = new FlexArray<Integer[]>(Integer[].class, 1, shape);

      // Modify the trace values
      JTestFlexArray2D.modifyTraceValue(aa);
      // Validate against expected results
      JTestFlexArray2D.validateData(aa);

      // The copy is modified and reshaped to 1x5, while the assertions below still expect aa to be
      // 11x5, so a reshape of the copy must not change the source's shape.
      IFlexArray bb = new FlexArray<Integer[]>((FlexArray)aa);
      JTestFlexArray2D.modifyTraceValue(bb);

      // Reshape the copy
      bb.reshape(shape2);
      JTestFlexArray2D.validateData(bb);

      Assert.assertEquals(shape[0], aa.getShape()[0]);
      Assert.assertEquals(shape[1], aa.getShape()[1]);
      Assert.assertEquals(shape2[0], bb.getShape()[0]);
      Assert.assertEquals(shape2[1], bb.getShape()[1]);
   }

}
