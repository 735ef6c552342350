/*
 * Times a real-valued N-dimensional FFT round trip (forward then inverse) over a series of box
 * shapes, optionally checking that the data comes back unchanged. fftHarness fills a float array
 * with seeded random values, times the forward and inverse transforms together, and logs size,
 * elapsed time and bandwidth. main runs the harness over every shape for 1, 2 and then 3
 * transformed dimensions, and prints memory use around each run. Logging is a simple threshold
 * held in _logLevel; nothing goes through a logger.
 */
package org.norsavia.array.beta.test;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import org.norsavia.array.beta.FftNdLocal;
import org.norsavia.array.beta.FlexArray;
import org.norsavia.array.beta.IFlexArray;
import org.norsavia.array.beta.PositionIterator;
import org.norsavia.fft.IFFT;
import org.norsavia.iterators.beta.IPositionIterator;
import org.norsavia.util.MemoryReporter;
import org.junit.Assert;

public class JPerfTestFftNdLocal {

  /**
   * Integer value of the threshold Level; isLoggable compares message levels against it.
   */
  private int _logLevel;
  private boolean _doChecks;
  /**
   * Optional; when non-null it is passed to each FftNdLocal through setmemlog before the transform
   * starts.
   */
  private MemoryReporter _memrp = null;

  public JPerfTestFftNdLocal() {
    this(Level.INFO, false);
  }

  public JPerfTestFftNdLocal(Level level, boolean doChecks) {
    setLevel(level);
    _doChecks = doChecks;
  }
  public JPerfTestFftNdLocal(Level level, boolean doChecks, MemoryReporter memrp) {
    setLevel(level);
    _doChecks = doChecks;
    _memrp = memrp;
  }
  
  /**
   * The transform runs in place on gma, so after forward plus inverse the same array should hold
   * the original samples.
   */
  private void fftHarness(int fftDimensions, int[] shape, float[] pad) {
      
    FftNdLocal fnd = new FftNdLocal(fftDimensions, shape, pad, IFFT.Type.REAL); 

    // Make an array that looks the same on input and output
    final IFlexArray < float[] > gma = FlexArray.createFloatArray(shape);

    // Set up to iterate over traces.
    int [] pos = new int[shape.length];
    // The loops read pos directly and discard next()'s result, so they rely on the iterator
    // advancing the pos array it was given.
    PositionIterator pti = new PositionIterator(shape, pos, IPositionIterator.Direction.FORWARD,
        IPositionIterator.Scope.TRACE_AXIS);

    // Fill the array with random numbers
    Random r = new Random(12345);
    // Seed 12345 fixes the fill sequence so the check below can regenerate the same values in the
    // same trace order.
    while(pti.hasNext()) {
      pti.next();
      float[] trc = gma.getTrace(pos);
      for(int i=0; i<shape[0]; i++) trc[i] = r.nextFloat();
    }
    
    // Perform a forward-inverse cycle
    double arraySize = 4.0/(1024*1024);
    // Gives megabytes of 4-byte floats, e.g. shape {256,256,256} gives 16777216*4/1048576 = 64 MB;
    // bandwidth counts this size once for the whole round trip.
    for(int i=0; i < shape.length; i++) arraySize *= shape[i];
    // Only setmemlog, forward and inverse fall inside the timed span; the fill and the checks are
    // outside it.
    double startTime = getTime();
    if( _memrp != null ) fnd.setmemlog(_memrp);
    fnd.forward(gma);
    fnd.inverse(gma);
    double elapsedTime = getTime() - startTime;
    logInfo(fftDimensions+"D FFT Forward/Inverse : size "+arraySize+" MB, time "+elapsedTime
        +" sec, bandwidth "+arraySize/elapsedTime+" MB/sec"
        +", input shape "+Arrays.toString(shape));
    logFine("\nAfter FFT round trip");
    
    // Check results.
    
    if( _doChecks ) {
      // Resetting the iterator and reseeding replays the exact fill order, so each sample is
      // compared with the value first written there.
      pti.reset();
      r.setSeed(12345);
      while(pti.hasNext()) {
        pti.next();
        float[] trc = gma.getTrace(pos);
        for(int i=0; i<shape[0]; i++) { 
          float f1 = trc[i];
          float f2 = r.nextFloat();
          // A tolerance of 1e-6 allows for rounding left by the round trip.
          Assert.assertEquals("frequency slice "+i+Arrays.toString(pos),f1, f2,0.000001f);
        }
      }
    }
  }

  private static double getTime(){
    // System.nanoTime has an arbitrary origin, so only differences between two calls are
    // meaningful.
    return 1.0e-9 * System.nanoTime();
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

    // Example: with the threshold at INFO (800), FINE (500) is suppressed; a threshold of OFF
    // suppresses everything.
    if ((level.intValue() < _logLevel) || (_logLevel == Level.OFF.intValue()))
      return false;
    return true;
  }

  public static void main(String[] args) {

    // Boolean to see how much memory the code uses. When true, prints memory
    // information.
    Boolean memoryPrint = true;

    // Get the size of the box to run from the command line.
    JPerfTestShapes.Size s = JPerfTestShapes.parseArgs(args, memoryPrint);

    // Find all the box shapes we will run
    List<int[]> shapes = JPerfTestShapes.getShapes(s, JPerfTestShapes.Dimensions.THREE);

    MemoryReporter memrp = null;
    if (memoryPrint)
      memrp = new MemoryReporter();

    // Run performance tests on each box we are given.
    JPerfTestFftNdLocal tester = new JPerfTestFftNdLocal(Level.INFO, false);
 // These properties are set before the first fftHarness call, so they are already in place when
 // each FftNdLocal is constructed.
 System.setProperty("NorsaViaInterfaces","IFFT");
 System.setProperty("IFFT", "org.norsavia.fft.SeisFftJtk,org.norsavia.fft.SeisFftJTransform");  
    // One zero pad entry for each of the three axes of the box shapes.
    float[] pad = new float[]{0.0f,0.0f,0.0f};
    double startTime = getTime();
    for( int i = 0; i < shapes.size(); i++) {
      if( memoryPrint ) tester.logInfo("Start memory for 1D: "+ memrp.getMemoryUsage());
      tester.fftHarness(1, shapes.get(i), pad);
      if( memoryPrint ) tester.logInfo("Memory report for 1D: "+ memrp.getMemoryUsage());
      // The reporter is reset after each shape, before the next shape's start report.
      if( memoryPrint ) memrp.reset();
    }
    tester.logInfo("Total time for 1D : "+(getTime() - startTime)+" sec");
    startTime = getTime();
    for( int i = 0; i < shapes.size(); i++) {
      if( memoryPrint ) tester.logInfo("Start memory for 2D: "+ memrp.getMemoryUsage());
      tester.fftHarness(2, shapes.get(i), pad);
      if( memoryPrint ) tester.logInfo("Memory report for 2D: "+ memrp.getMemoryUsage());
      if( memoryPrint ) memrp.reset();
    }
    tester.logInfo("Total time for 2D : "+(getTime() - startTime)+" sec");
    startTime = getTime();
    for( int i = 0; i < shapes.size(); i++) {
      if( memoryPrint ) tester.logInfo("Start memory for 3D: "+ memrp.getMemoryUsage());
      tester.fftHarness(3, shapes.get(i), pad);
      if( memoryPrint ) tester.logInfo("Memory report for 3D: "+ memrp.getMemoryUsage());
      if( memoryPrint ) memrp.reset();
    }
    tester.logInfo("Total time for 3D : "+(getTime() - startTime)+" sec");
  }
}
