package org.norsavia.array.beta.test;

import edu.mines.jtk.util.ArrayMath;

import java.util.Arrays;

import org.norsavia.array.TransposeType;
import org.norsavia.array.beta.FlexArray;
import org.norsavia.array.beta.FrameIterator;
import org.norsavia.array.beta.IFlexArray;
import org.norsavia.array.beta.TraceIterator;
import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for IFlexArray instances using multiple dimensions.
 *
 * The dimensionality of array does not change the way in which instances
 * are used; however, it may be beneficial to throughly test a range
 * of inputs that exercise the axial dimensions of interest.
 */
public class JTestMultipleDimensions {

//===========================================================================
// Tests of Array Shape Changes
//===========================================================================
   
   @Test
   public void testReshape0() {
      int min = 2;
      int max = 10;
      for (int i=min; i<=max; ++i) {
         // Define a shape of i dimensions 
         int[] shape = new int[i];
         // Fill each dimension with '1'
         Arrays.fill(shape, 1);
         // Cloning leaves shape unchanged for the assert on the new array; only the copy gets
         // length 2 on axis 0.
         int[] shape2 = shape.clone();
         shape2[0] = 2;
         // Create array and verify shape
         IFlexArray<int[]> a = FlexArray.createIntArray(shape);
         Assert.assertArrayEquals(shape, a.getShape());
         // Reshape the array
         a.reshape(shape2);
         // Verify shape has been modified
         Assert.assertEquals(2, a.getShape()[0]);
      }
   }
   
   @Test
   public void testReshape() {
      int min = 2;
      int max = 10;
      // Covers ranks 2 to 10 so that every axis of every rank is reshaped in turn.
      for (int i=min; i<=max; ++i) {
         // Define a shape of i dimensions 
         int[] shape = new int[i];
         // Fill each dimension with '1'
         Arrays.fill(shape, 1);
         // Modify each dimension separately
         for (int j=0; j<shape.length; ++j) {
            // Copy the original shape
            int[] shape2 = shape.clone();
            // Modify the jth dimension
            shape2[j] = 2;
            // Create array and verify shape
            IFlexArray<int[]> a = FlexArray.createIntArray(shape);
            Assert.assertArrayEquals(shape, a.getShape());
            // Reshape the array
            a.reshape(shape2);
            // Verify shape has been modified
            Assert.assertEquals(2, a.getShape()[j]);
         }
      }
   }
   
   @Test
   public void testT21() {
      int min = 2;
      int max = 10;
      for (int i=min; i<=max; ++i) {
         // Define a shape of i dimensions
         int[] shape = new int[i];
         // Fill each dimension with '1'
         Arrays.fill(shape, 1);
         // Set the innermost dimension length to '5'
         shape[0] = 5;
         // Create array and verify shape
         IFlexArray<int[]> a = FlexArray.createIntArray(shape);
         Assert.assertArrayEquals(shape, a.getShape());
         // Transpose the array
         a.transpose(TransposeType.T21);
         // Verify dimension lengths have been swapped
         Assert.assertEquals(1, a.getShape()[0]);
         Assert.assertEquals(5, a.getShape()[1]);
      }
   }
   
   @Test
   public void testTOuter() {
      int min = 2;
      int max = 10;
      for (int i=min; i<=max; ++i) {
         // Define a shape of i dimensions
         int[] shape = new int[i];
         // Fill each dimension with '1'
         Arrays.fill(shape, 1);
         // Set the outermost dimension length to '5'
         shape[shape.length-1] = 5;
         // Create array and verify shape
         IFlexArray<int[]> a = FlexArray.createIntArray(shape);
         Assert.assertArrayEquals(shape, a.getShape());
         // Transpose the array
         a.transposeOuter();
         // Verify dimension lengths have been swapped
         Assert.assertEquals(1, a.getShape()[shape.length-1]);
         Assert.assertEquals(5, a.getShape()[shape.length-2]);
      }
   }
   
//===========================================================================
// Test Dimensional Iterators and Data Buffers
//===========================================================================
   
   @Test
   public void testTraceIterator() {
      int min = 2;
      int max = 10;
      for (int i=min; i<=max; ++i) {
         // Define a shape of i dimensions
         int[] shape = new int[i];
         // Fill each dimension with '3'
         Arrays.fill(shape, 3);
         // Create an array
         IFlexArray<int[]> a = FlexArray.createIntArray(shape);
         TraceIterator<int[]> it = new TraceIterator<int[]>(a);
         while (it.hasNext()) {
            int[] trace = it.next();
            // Fill the trace with '1'
            Arrays.fill(trace, 1);
         }
      }
   }
   
   @Test
   public void testFrameIterator() {
      int min = 2;
      int max = 10;
      for (int i=min; i<=max; ++i) {
         // Define a shape of i dimensions
         int[] shape = new int[i];
         // Fill each dimension with '3'
         Arrays.fill(shape, 3);
         // Create an array
         IFlexArray<int[]> a = FlexArray.createIntArray(shape);
         FrameIterator<int[][]> it = new FrameIterator<int[][]>(a);
         while (it.hasNext()) {
            int[][] frame = it.next();
            // Fill the frame with '1'
            ArrayMath.fill(1, frame);
         }
      }
   }
   
//===========================================================================
// Test FlexArray Constructors
//===========================================================================
   
   @Test
   public void testCopyConstructor() {
      int min = 2;
      int max = 10;
      for (int i=min; i<=max; ++i) {
         // Define a shape of i dimensions
         int[] shape = new int[i];
         // Fill each dimension with '3'
         Arrays.fill(shape, 3);
         // Create an array, copy it and compare the shapes
         IFlexArray<int[]> a = FlexArray.createIntArray(shape);
         // The cast is required because the copy constructor takes a FlexArray rather than the
         // interface.
         IFlexArray<int[]> b = new FlexArray<int[]>((FlexArray<int[]>) a);
         Assert.assertArrayEquals(a.getShape(), b.getShape());
      }
   }
   
}
