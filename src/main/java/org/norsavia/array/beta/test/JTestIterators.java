/*
 * Walks position, trace, frame and volume iterators over FlexArray instances and over
 * ParallelArray instances built with a UniprocessorContext and BLOCK decomposition. Each test
 * counts the steps until hasNext is false, asserts the count, calls reset, repeats the walk and
 * expects the same count. Expected counts follow the shape: traces equal the product of every axis
 * but the first, frames equal the last axis of a 3D array, and a 3D array yields one volume.
 * Positions are logged at FINE level for inspection only.
 */
package org.norsavia.array.beta.test;

import edu.mines.jtk.util.CleanHandler;

import java.util.Arrays;
import java.util.logging.Logger;

import junit.framework.Assert;

import org.norsavia.array.beta.DecompositionType;
import org.norsavia.array.beta.FlexArray;
import org.norsavia.array.beta.FrameIterator;
import org.norsavia.array.beta.IFlexArray;
import org.norsavia.array.beta.PositionIterator;
import org.norsavia.array.beta.TraceIterator;
import org.norsavia.array.beta.VolumeIterator;
import org.norsavia.distributed.beta.ParallelArray;
import org.norsavia.distributed.beta.ParallelArrayPositionIterator;
import org.norsavia.iterators.beta.IPositionIterator;
import org.norsavia.parallel.IParallelContext;
import org.norsavia.parallel.UniprocessorContext;
import org.junit.Test;

/**
 * Tests to cover basic functionality of Iterators
 */

public class JTestIterators {

   /**
    * Used only at FINE level, so position output appears only when the logging level is lowered.
    */
   private static final Logger LOG = Logger.getLogger(JTestIterators.class.getName());

   static {
      // Installed once at class load, before any test logs a position.
      CleanHandler.setDefaultHandler();
   }

   @Test
   public void testFlexArrayPositionIterator() {
      int[] shape = {11,3};
      IFlexArray<int[]> array = FlexArray.createIntArray(shape);
      IPositionIterator<int[]> it = array.newPositionIterator();
      int count = 0;
      while (it.hasNext()) {
         ++count;
         it.next();
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      // With shape {11,3}, each position is one trace of 11 samples, so 3 positions are expected.
      Assert.assertEquals(count, 3);
      Assert.assertFalse(it.hasNext());
      
      // The reset must make hasNext true again, and the second loop confirms that a full pass of 3
      // follows.
      it.reset();
      Assert.assertTrue(it.hasNext());
      
      count = 0;
      while (it.hasNext()) {
         ++count;
         it.next();
      }
      Assert.assertEquals(count, 3);
   }

   @Test
   public void testParallelArrayPositionIterator() {
      int[] shape = {11,3,5};
      IParallelContext pc = new UniprocessorContext();
      // Even through the parallel context and BLOCK decomposition, the expected count of 15 is the
      // full 3*5, matching a plain FlexArray of the same shape.
      IFlexArray<int[]> array = new ParallelArray<int[]>(int[].class, 1, shape, DecompositionType.BLOCK, pc);
      IPositionIterator<int[]> it = array.newPositionIterator();
      int count = 0;
      while (it.hasNext()) {
         ++count;
         it.next();
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 15);
      Assert.assertFalse(it.hasNext());
      
      it.reset();
      Assert.assertTrue(it.hasNext());
      
      count = 0;
      while (it.hasNext()) {
         ++count;
         it.next();
      }
      Assert.assertEquals(count, 15);
   }

   @Test
   public void testTraceIterator() {
      int[] shape = {11,3};
      IFlexArray<int[]> array = FlexArray.createIntArray(shape);
      // next returns the trace itself as an int[]; the first loop only counts, and the second loop
      // checks that each returned trace is non-null.
      TraceIterator<int[]> it = new TraceIterator<int[]>(array);
      int count = 0;
      while (it.hasNext()) {
         ++count;
         it.next();
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 3);
      
      it.reset();
      count = 0;
      while (it.hasNext()) {
         ++count;
         int[] t = it.next();
         Assert.assertNotNull(t);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 3);
   }

   @Test
   public void testTraceIterator2() {
      // A trailing axis of length 1 leaves the trace count at 3*1 = 3.
      int[] shape = {11,3,1};
      IParallelContext pc = new UniprocessorContext();
      IFlexArray<int[]> array = new ParallelArray<int[]>(int[].class, 1, shape, DecompositionType.BLOCK, pc);
      TraceIterator<int[]> it = new TraceIterator<int[]>(array);
      int count = 0;
      while (it.hasNext()) {
         ++count;
         it.next();
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 3);
      
      it.reset();
      count = 0;
      while (it.hasNext()) {
         ++count;
         int[] t = it.next();
         Assert.assertNotNull(t);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 3);
   }

   @Test
   public void testTraceForEach() {
      int[] shape = {11,3};
      IFlexArray<int[]> array = FlexArray.createIntArray(shape);
      TraceIterator<int[]> it = new TraceIterator<int[]>(array);
      int count = 0;
      // The for-each works because TraceIterator is Iterable, and getPosition is read from the
      // same iterator that drives the loop.
      for (int[] trace : it) { 
         ++count;
         Assert.assertNotNull(trace);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 3);
   }

   @Test
   public void testTraceForEach2() {
      int[] shape = {11,3,5};
      IParallelContext pc = new UniprocessorContext();
      // For {11,3,5} the trace count is 3*5 = 15, the same count expected for the non-parallel
      // position iterator above.
      IFlexArray<int[]> array = new ParallelArray<int[]>(int[].class, 1, shape, DecompositionType.BLOCK, pc);
      TraceIterator<int[]> it = new TraceIterator<int[]>(array);
      int count = 0;
      for (int[] trace : it) { 
         ++count;
         Assert.assertNotNull(trace);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 15);
   }

   @Test
   public void testTraceIteratorReverse() {
      int[] shape = {11,3,6};
      IFlexArray<int[]> array = FlexArray.createIntArray(shape);
      // {0,2,5} is the last trace position of a {11,3,6} array, since the top indices are 2 and 5.
      // A REVERSE walk with TRACE_AXIS scope therefore starts there and covers all 3*6 = 18
      // traces.
      int[] position = {0,2,5};
      PositionIterator positionIterator = new PositionIterator(
         shape, position, IPositionIterator.Direction.REVERSE, IPositionIterator.Scope.TRACE_AXIS);
      // This constructor takes the position iterator from the caller, so direction and scope come
      // from it rather than from the TraceIterator defaults.
      TraceIterator<int[]> it = new TraceIterator<int[]>(array,
         positionIterator);
      int count = 0;
      while (it.hasNext()) {
         ++count;
         int[] t = it.next();
         Assert.assertNotNull(t);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 18);
      
      // The second count of 18 shows that reset returns the walk to the starting position rather
      // than leaving it exhausted at the first trace.
      it.reset();
      count = 0;
      while (it.hasNext()) {
         ++count;
         int[] t = it.next();
         Assert.assertNotNull(t);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 18);
   }

   @Test
   public void testTraceIteratorReverse2() {
      int[] shape = {11,3,6};
      IParallelContext pc = new UniprocessorContext();
      ParallelArray<int[]> array = new ParallelArray<int[]>(int[].class, 1, shape, DecompositionType.BLOCK, pc);
      // This iterator is built from the array's decomposition and shape rather than an explicit
      // start position, and the expected count is still 18 in reverse order.
      ParallelArrayPositionIterator positionIterator = new ParallelArrayPositionIterator(
         array.getDecomposition(), array.getShape(), IPositionIterator.Direction.REVERSE,
         IPositionIterator.Scope.TRACE_AXIS);
      TraceIterator<int[]> it = new TraceIterator<int[]>(array,
         positionIterator);
      int count = 0;
      while (it.hasNext()) {
         ++count;
         int[] t = it.next();
         Assert.assertNotNull(t);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 18);
      
      it.reset();
      count = 0;
      while (it.hasNext()) {
         ++count;
         int[] t = it.next();
         Assert.assertNotNull(t);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(count, 18);
   }

   @Test
   public void testFrameIterator() {
      int[] shape = {11,13,5};
      IFlexArray<int[]> array = FlexArray.createIntArray(shape);
      // For {11,13,5} there is one frame per index of the last axis, so 5 frames are expected.
      FrameIterator<int[][]> it = new FrameIterator<int[][]>(array);
      int count = 0;
      while (it.hasNext()) {
         ++count;
         int[][] frame = it.next();
         Assert.assertNotNull(frame);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(5, count);
      
      it.reset();
      count = 0;
      while (it.hasNext()) {
         ++count;
         int[][] frame = it.next();
         Assert.assertNotNull(frame);
         LOG.fine(Arrays.toString(it.getPosition()));
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(5, count);
   }

   @Test
   public void testFrameIterator2() {
      int[] shape = {11,13,5};
      IParallelContext pc = new UniprocessorContext();
      ParallelArray<int[]> array = new ParallelArray<int[]>(int[].class, 1, shape, DecompositionType.BLOCK, pc);
      // The parallel array of the same shape is expected to give the same 5 frames.
      FrameIterator<int[][]> it = new FrameIterator<int[][]>(array);
      int count = 0;
      while (it.hasNext()) {
         ++count;
         int[][] frame = it.next();
         Assert.assertNotNull(frame);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(5, count);
      
      it.reset();
      count = 0;
      while (it.hasNext()) {
         ++count;
         int[][] frame = it.next();
         Assert.assertNotNull(frame);
         LOG.fine(Arrays.toString(it.getPosition()));
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(5, count);
   }

   @Test
   public void testVolumeIterator() {
      int[] shape = {11,3,5};
      IFlexArray<int[]> array = FlexArray.createIntArray(shape);
      // A 3D array forms a single volume, so exactly one next call is expected before hasNext
      // becomes false.
      VolumeIterator<int[][][]> it = new VolumeIterator<int[][][]>(array);
      int count = 0;
      while (it.hasNext()) {
         ++count;
         int[][][] volume = it.next();
         Assert.assertNotNull(volume);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(1, count);
      
      // After reset the single volume must be available again.
      it.reset();
      count = 0;
      while (it.hasNext()) {
         ++count;
         int[][][] volume = it.next();
         Assert.assertNotNull(volume);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(1, count);
   }

   @Test
   public void testVolumeIterator2() {
      int[] shape = {11,3,5};
      IParallelContext pc = new UniprocessorContext();
      ParallelArray<int[]> array = new ParallelArray<int[]>(int[].class, 1, shape, DecompositionType.BLOCK, pc);
      VolumeIterator<int[][][]> it = new VolumeIterator<int[][][]>(array);
      int count = 0;
      while (it.hasNext()) {
         ++count;
         int[][][] volume = it.next();
         Assert.assertNotNull(volume);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(1, count);
      
      it.reset();
      count = 0;
      while (it.hasNext()) {
         ++count;
         int[][][] volume = it.next();
         Assert.assertNotNull(volume);
         LOG.fine(Arrays.toString(it.getPosition()));
      }
      Assert.assertEquals(1, count);
   }

}
