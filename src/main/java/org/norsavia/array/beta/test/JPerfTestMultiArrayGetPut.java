/*
 * Measures get and put throughput for 3-D int FlexArrays of trace, frame and whole-volume blocks
 * across a set of box shapes. Each test builds an array, fills every sample with a position-coded
 * value from pvalue, times one access pattern, logs MB, seconds and MB/sec, and optionally
 * re-derives the expected values with checkArray. printArray dumps every sample, but only at FINE.
 * main runs testGet then testPut on each shape, with checks off.
 */
package org.norsavia.array.beta.test;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.norsavia.array.beta.FlexArray;
import org.norsavia.array.beta.IFlexArray;
import org.norsavia.array.beta.PositionIterator;
import org.norsavia.iterators.beta.IPositionIterator;

public class JPerfTestMultiArrayGetPut {

  private int _logLevel;
  private boolean _doChecks;

  public JPerfTestMultiArrayGetPut() {
    this(Level.INFO, false);
  }

  public JPerfTestMultiArrayGetPut(Level level, boolean doChecks) {
    setLevel(level);
    _doChecks = doChecks;
  }

  /**
   * Each section reuses one filled array and only reads from it, so the fill pattern should still
   * hold for every later check.
   */
  private void testGet(int[] inshape) {

    // Compute the number of megabytes in the array.
    double arraySize = 4.0 / (1024 * 1024);
    for (int i = 0; i < inshape.length; i++) {
      arraySize *= inshape[i];
    }

    IFlexArray<int[]> m = FlexArray.createIntArray(inshape);
    fillArray(m);
    logFine("After fill");

    // perform get tests

    // simple element get
    double startTime = getTime();

    double elapsedTime = getTime() - startTime;
    logInfo("Get sample: size " + arraySize + " MB, time " + elapsedTime
        + " sec, bandwidth " + arraySize / elapsedTime + " MB/sec"
        + ", input shape " + Arrays.toString(m.getShape()));
    logFine("\nAfter get sample");
    printArray(m);

    // Checks cover the full shape; mismatches are printed rather than thrown, so a run always
    // continues.
    if (_doChecks) {
      checkArray(m, m.getShape());
    }

    // trace get
    startTime = getTime();

    // Indexes inshape[1] and inshape[2], so the shape needs at least three axes; one trace read
    // per (j, i) pair, with the results discarded.
    for (int i = 0; i < inshape[2]; i++) {
      for (int j = 0; j < inshape[1]; j++) {
        m.getTrace(new int[] { 0, j, i });
      }
    }

    elapsedTime = getTime() - startTime;
    logInfo("Get trace: size " + arraySize + " MB, time " + elapsedTime
        + " sec, bandwidth " + arraySize / elapsedTime + " MB/sec"
        + ", input shape " + Arrays.toString(m.getShape()));
    logFine("\nAfter get trace");
    printArray(m);

    if (_doChecks) {
      checkArray(m, m.getShape());
    }

    // frame get
    startTime = getTime();

    // One frame read per index on axis 2, starting at origin 0 on axes 0 and 1.
    for (int i = 0; i < inshape[2]; i++) {
      m.getFrame(new int[] { 0, 0, i });
    }

    elapsedTime = getTime() - startTime;
    logInfo("Get frame: size " + arraySize + " MB, time " + elapsedTime
        + " sec, bandwidth " + arraySize / elapsedTime + " MB/sec"
        + ", input shape " + Arrays.toString(m.getShape()));
    logFine("\nAfter get frame");
    printArray(m);

    if (_doChecks) {
      checkArray(m, m.getShape());
    }

    // volume get
    startTime = getTime();

    // A single call starting at the origin covers the volume.
    m.getVolume(new int[] { 0, 0, 0 });

    elapsedTime = getTime() - startTime;
    logInfo("Get volume: size " + arraySize + " MB, time " + elapsedTime
        + " sec, bandwidth " + arraySize / elapsedTime + " MB/sec"
        + ", input shape " + Arrays.toString(m.getShape()));
    logFine("\nAfter get volume");

    printArray(m);

    if (_doChecks) {
      checkArray(m, m.getShape());
    }
  }

  /**
   * Follows the same section order as testGet, but writes blocks back; the buffers are new Java
   * arrays and so hold zeros.
   */
  private void testPut(int[] inshape) {

    // Compute the number of megabytes in the array.
    double arraySize = 4.0 / (1024 * 1024);
    for (int i = 0; i < inshape.length; i++) {
      arraySize *= inshape[i];
    }

    IFlexArray<int[]> m = FlexArray.createIntArray(inshape);
    fillArray(m);
    logFine("After fill");

    // perform put tests

    // simple element put
    double startTime = getTime();

    double elapsedTime = getTime() - startTime;
    logInfo("Put sample: size " + arraySize + " MB, time " + elapsedTime
        + " sec, bandwidth " + arraySize / elapsedTime + " MB/sec"
        + ", input shape " + Arrays.toString(m.getShape()));
    logFine("\nAfter put sample");
    printArray(m);

    if (_doChecks) {
      checkArray(m, m.getShape());
    }

    // trace put
    startTime = getTime();

    for (int i = 0; i < inshape[2]; i++) {
      for (int j = 0; j < inshape[1]; j++) {
        // The buffer is allocated inside the timed loop, so allocation cost is part of the
        // reported put-trace time.
        int[] buf = new int[m.getShape()[0]];
        m.putTrace(buf, new int[] { 0, j, i });
      }
    }

    elapsedTime = getTime() - startTime;
    logInfo("put trace: size " + arraySize + " MB, time " + elapsedTime
        + " sec, bandwidth " + arraySize / elapsedTime + " MB/sec"
        + ", input shape " + Arrays.toString(m.getShape()));
    logFine("\nAfter put trace");
    printArray(m);

    if (_doChecks) {
      checkArray(m, m.getShape());
    }

    // frame put
    startTime = getTime();

    for (int i = 0; i < inshape[2]; i++) {
      // Buffers are laid out slowest axis first: [axis1][axis0] for a frame, and
      // [axis2][axis1][axis0] for the volume below.
      int[][] buf = new int[m.getShape()[1]][m.getShape()[0]];
      m.putFrame(buf, new int[] { 0, 0, i });
    }

    elapsedTime = getTime() - startTime;
    logInfo("Put frame: size " + arraySize + " MB, time " + elapsedTime
        + " sec, bandwidth " + arraySize / elapsedTime + " MB/sec"
        + ", input shape " + Arrays.toString(m.getShape()));
    logFine("\nAfter put frame");
    printArray(m);

    if (_doChecks) {
      checkArray(m, m.getShape());
    }

    // volume put
    int[][][] buf = new int[m.getShape()[2]][m.getShape()[1]][m.getShape()[0]];

    // The volume buffer is allocated before the timer starts, so unlike the trace and frame
    // sections its allocation is not timed.
    startTime = getTime();

    m.putVolume(buf, new int[] { 0, 0, 0 });

    elapsedTime = getTime() - startTime;
    logInfo("Put volume: size " + arraySize + " MB, time " + elapsedTime
        + " sec, bandwidth " + arraySize / elapsedTime + " MB/sec"
        + ", input shape " + Arrays.toString(m.getShape()));
    logFine("\nAfter put volume");
    printArray(m);

    if (_doChecks) {
      checkArray(m, m.getShape());
    }
  }

  /**
   * Adds position[k]*10^k to the sample index, e.g. position {0,3,2} with start 5 gives 5+0+30+200
   * = 235; the values are distinct only while every index and sample index stays below 10.
   */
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
      // Values are written only into the returned buffer and never put back, so the fill relies on
      // getTrace returning storage backed by the array.
      int[] buf = m.getTrace(pos);
      for (int i = 0; i < buf.length; i++) {
        buf[i] = pvalue(pos, i);
      }
    }
  }

  /**
   * Walks positions within checkShape, which may be smaller than the array's shape, and compares
   * each trace with pvalue.
   */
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
      // Axis 0 is skipped because it is the sample axis inside a trace; any other axis out of
      // range skips the whole trace.
      for (int i = 1; i < pos.length; i++) {
        if (pos[i] >= checkShape[i])
          ret = 1;
      }
      if (ret == 1)
        continue;

      // Limits the comparison to both the trace length and checkShape[0], so a shorter check
      // extent compares only the leading samples.
      for (int i = 0; (i < buf.length) && (i < checkShape[0]); i++) {
        bufTrue[i] = pvalue(pos, i);
        if (buf[i] != bufTrue[i]) {
          System.err.println("Check failed at position " + Arrays.toString(pos)
              + " expected " + bufTrue[i] + " actual " + buf[i]);
        }
      }
    }
  }

  /**
   * Prints one line per sample, so output grows with the full array size.
   */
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

  /**
   * With the threshold at INFO, FINE output such as printArray is suppressed; a threshold of OFF
   * suppresses all output.
   */
  private boolean isLoggable(Level level) {

    if ((level.intValue() < _logLevel) || (_logLevel == Level.OFF.intValue()))
      return false;
    return true;
  }

  private static double getTime() {
    return 1.0e-9 * System.nanoTime();
  }

  public static void main(String[] args) {

    // Checks are off, so the timed runs do no verification work.
    JPerfTestMultiArrayGetPut tester = new JPerfTestMultiArrayGetPut(
        Level.INFO, false);

    // Boolean to see how much memory the code uses. When true, prints memory
    // information.
    Boolean memoryPrint = false;

    // Get the size of the box to run from the command line.
    JPerfTestShapes.Size s = JPerfTestShapes.parseArgs(args, memoryPrint);

    // Find all the box shapes we will run
    List<int[]> shapes3 = JPerfTestShapes.getShapes(s, JPerfTestShapes.Dimensions.THREE);

    for (int[] shape : shapes3) {

      // run 3d get tests
      tester.testGet(shape);

      // run 3d put tests
      tester.testPut(shape);

      // Requests garbage collection between shapes so the previous shape's arrays are less likely
      // to be collected during the next timing.
      System.gc();
    }

  }
}
