package org.norsavia.array.beta.test;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import org.norsavia.array.beta.FlexArray;
import org.norsavia.array.beta.IFlexArray;
import org.norsavia.array.beta.PositionIterator;
import org.norsavia.iterators.beta.IPositionIterator;

/**
 * Times FlexArray.reshape when shrinking, growing, or mixing both on three-dimensional int arrays.
 * It optionally checks that the overlapping region keeps its filled values.
 */
public class JPerfTestMultiArrayReshape {

  private int _logLevel;
  private boolean _doChecks;

  public JPerfTestMultiArrayReshape() {
    this(Level.INFO, false);
  }

  public JPerfTestMultiArrayReshape(Level level, boolean doChecks) {
    setLevel(level);
    _doChecks = doChecks;
  }

  /**
   * The fill happens before timing, so only the reshape itself is measured.
   */
  private void testContraction(int[] inshape) {

    // test reshape in the case contraction is needed

    int ndim = inshape.length;

    // Compute the number of megabytes in the array.
    double arraySize = 4.0 / (1024 * 1024);
    for (int i = 0; i < inshape.length; i++) {
      arraySize *= inshape[i];
    }

    IFlexArray<int[]> m = FlexArray.createIntArray(inshape);
    fillArray(m);
    logFine("After fill");
    printArray(m);

    // pick the newshape to be smaller than the current shape in each
    // dimension... use a minimum of two for the lower dimension limit where
    // possible.

    Random r = new Random(1234567L);

    // The fixed seed makes every run pick the same shapes. Contraction and expansion use the same
    // seed, so for a given inshape they draw the same smaller shape.
    int[] newshape = inshape.clone();
    for (int i = 0; i < ndim; i++) {

      // floor(rand * size), raised to at least 2. For size 100: rand 0.37 gives 37, and rand 0.01
      // gives 1, which becomes 2. An axis of size 1 therefore grows to 2 instead of shrinking.
      newshape[i] = Math.max((int) (r.nextFloat() * inshape[i]), 2);
    }

    double startTime = getTime();

    // now call reshape

    m.reshape(newshape);

    double elapsedTime = getTime() - startTime;
    logInfo("Reshape contraction: size " + arraySize + " MB, time "
        + elapsedTime + " sec, bandwidth " + arraySize / elapsedTime
        + " MB/sec" + ", input shape " + Arrays.toString(inshape)
        + " output shape" + Arrays.toString(m.getShape()));
    logFine("\nAfter contract");
    printArray(m);

    // perform checks if requested

    if (_doChecks) {

      // The reshaped array is smaller on every axis, so all remaining positions must still hold
      // their fill values.
      checkArray(m, m.getShape());
    }
  }

  /**
   * The reported size is that of inshape, the larger shape reached after the reshape.
   */
  private void testExpansion(int[] inshape) {

    // test reshape in the case expansion is needed

    int ndim = inshape.length;

    // Compute the number of megabytes in the array.
    double arraySize = 4.0 / (1024 * 1024);
    for (int i = 0; i < inshape.length; i++) {
      arraySize *= inshape[i];
    }

    // pick the newshape original array shape to be smaller than the returned
    // shape... use a minimum of two for the lower dimension limit where
    // possible.

    Random r = new Random(1234567L);

    int[] newshape = inshape.clone();
    for (int i = 0; i < ndim; i++) {

      newshape[i] = Math.max((int) (r.nextFloat() * inshape[i]), 2);
    }

    // The array starts at the smaller shape, so the reshape to inshape grows it.
    IFlexArray<int[]> m = FlexArray.createIntArray(newshape);
    fillArray(m);
    logFine("After fill");
    printArray(m);

    double startTime = getTime();

    // now call reshape

    m.reshape(inshape);

    double elapsedTime = getTime() - startTime;
    logInfo("Reshape expansion: size " + arraySize + " MB, time "
        + elapsedTime + " sec, bandwidth " + arraySize / elapsedTime
        + " MB/sec" + ", input shape " + Arrays.toString(newshape)
        + " output shape" + Arrays.toString(m.getShape()));
    logFine("\nAfter expansion");
    printArray(m);

    // perform checks if requested

    if (_doChecks) {

      // Only the original region is checked, because samples added by expansion were never filled.
      checkArray(m, newshape);
    }
  }

  /**
   * Each new axis length is the sum of two draws of at least 2 each, so it ranges from 4 to about
   * twice the old length. For size 100, draws 0.3 and 0.9 give 120 (growth), while 0.1 and 0.2
   * give 30 (shrinkage).
   */
  private void testMixed(int[] inshape) {

    // test reshape in the case of mixed expansion and contraction needed

    int ndim = inshape.length;

    // Compute the number of megabytes in the array.
    double arraySize = 4.0 / (1024 * 1024);
    for (int i = 0; i < inshape.length; i++) {
      arraySize *= inshape[i];
    }

    // pick the newshape to be larger than the current shape in each
    // dimension... use a minimum of two for the lower dimension limit where
    // possible.

    Random r = new Random(1234567L);

    int[] newshape = inshape.clone();
    for (int i = 0; i < ndim; i++) {

      newshape[i] = Math.max((int) (r.nextFloat() * inshape[i]), 2);
      newshape[i] += Math.max((int) (r.nextFloat() * inshape[i]), 2);
    }

    // Compute the number of megabytes in the new array.
    double arraySize2 = 4.0 / (1024 * 1024);
    for (int i = 0; i < newshape.length; i++) {
      arraySize2 *= newshape[i];
    }
    // The bandwidth is computed against whichever of the two shapes is larger.
    if (arraySize2 > arraySize)
      arraySize = arraySize2;

    IFlexArray<int[]> m = FlexArray.createIntArray(inshape);
    fillArray(m);
    logFine("After fill");
    printArray(m);

    double startTime = getTime();

    // now call reshape

    m.reshape(newshape);

    double elapsedTime = getTime() - startTime;
    logInfo("Reshape mixed: size " + arraySize + " MB, time " + elapsedTime
        + " sec, bandwidth " + arraySize / elapsedTime + " MB/sec"
        + ", input shape " + Arrays.toString(inshape) + " output shape"
        + Arrays.toString(m.getShape()));
    logFine("\nAfter reshape");
    printArray(m);

    // perform checks if requested

    if (_doChecks) {

      // find minimum shape for checking

      int[] checkshape = inshape.clone();
      // Only the per-axis minimum of the old and new shapes existed both before and after the
      // reshape.
      for (int i = 0; i < ndim; i++) {
        if (newshape[i] < checkshape[i])
          checkshape[i] = newshape[i];
      }
      checkArray(m, checkshape);
    }
  }

  private int pvalue(int[] position, int start) {
    // start is the sample index, position is the trace position
    int value = start;
    int mult = 1;
    for (int i = 0; i < position.length; i++) {
      value += mult * position[i];
      mult *= 10;
    }
    return value;
  }

  private void fillArray(IFlexArray<int[]> m) {

    PositionIterator it = new PositionIterator(m.getShape(), new int[m
        .getDimensions()], IPositionIterator.Direction.FORWARD, 1);

    while (it.hasNext()) {
      int[] pos = it.next();
      int[] buf = m.getTrace(pos);
      for (int i = 0; i < buf.length; i++) {
        buf[i] = pvalue(pos, i);
      }
    }
  }

  private void checkArray(IFlexArray<int[]> m, int[] checkShape) {

    PositionIterator it = new PositionIterator(checkShape, new int[m
        .getDimensions()], IPositionIterator.Direction.FORWARD, 1);

    int[] bufTrue = new int[m.getShape()[0]];

    while (it.hasNext()) {
      int[] pos = it.next();
      int[] buf = m.getTrace(pos);

      // if any of the position indices greater than those of checkShape
      // then continue outer loop
      int ret = 0;
      // Axis 0 is bounded separately by the sample loop below.
      for (int i = 1; i < pos.length; i++) {
        if (pos[i] >= checkShape[i])
          ret = 1;
      }
      if (ret == 1)
        continue;

      for (int i = 0; (i < buf.length) && (i < checkShape[0]); i++) {
        bufTrue[i] = pvalue(pos, i);
        if (buf[i] != bufTrue[i]) {
          System.err.println("Check failed at position " + Arrays.toString(pos)
              + " expected " + bufTrue[i] + " actual " + buf[i]);
        }
      }
    }
  }

  private void printArray(IFlexArray<int[]> m) {

    if (!isLoggable(Level.FINE))
      return;

    PositionIterator it = new PositionIterator(m.getShape(), new int[m
        .getDimensions()], IPositionIterator.Direction.FORWARD, 1);

    int[] shape = m.getShape();

    while (it.hasNext()) {
      int[] pos = it.next();
      System.out.println("Values at position " + Arrays.toString(pos));
      int[] buf = m.getTrace(pos);
      for (int i = 0; i < shape[0]; i++) {
        System.out.println("val[" + i + "] = " + buf[i]);
      }
    }
  }

  private void logInfo(String message) {

    if (isLoggable(Level.INFO) == false)
      return;
    System.out.println(message);
  }

  private void logFine(String message) {

    if (isLoggable(Level.FINE) == false)
      return;
    System.out.println(message);
  }

  private void setLevel(Level level) {

    // set loggging threshold to the integer value of level
    _logLevel = level.intValue();
  }

  private boolean isLoggable(Level level) {

    if ((level.intValue() < _logLevel) || (_logLevel == Level.OFF.intValue()))
      return false;
    return true;
  }

  private static double getTime() {
    return 1.0e-9 * System.nanoTime();
  }

  public static void main(String[] args) {

    // Boolean to see how much memory the code uses. When true, prints memory
    // information.
    Boolean memoryPrint = false;

    // Get the size of the box to run from the command line.
    JPerfTestShapes.Size s = JPerfTestShapes.parseArgs(args, memoryPrint);

    // Find all the box shapes we will run
    List<int[]> shapes3 = JPerfTestShapes.getShapes(s, JPerfTestShapes.Dimensions.THREE);

    // Run reshape tests on each box we are given.
    JPerfTestMultiArrayReshape tester = new JPerfTestMultiArrayReshape(
        Level.INFO, true);

    // Checks are enabled for this tester, so each total time also includes fill, checking and
    // garbage collection, not only the reshape.
    double startTime = getTime();
    for (int[] shape : shapes3) {

      tester.testContraction(shape);
      System.gc();
    }

    tester.logInfo("Total time for contraction: "
        + (getTime() - startTime) + " sec");

    startTime = getTime();
    for (int[] shape : shapes3) {
      tester.testExpansion(shape);
      System.gc();
    }

    tester.logInfo("Total time for expansion: "
        + (getTime() - startTime) + " sec");

    startTime = getTime();
    for (int[] shape : shapes3) {
      tester.testMixed(shape);
      System.gc();
    }

    tester.logInfo("Total time for mixed: "
        + (getTime() - startTime) + " sec");
  }
}
