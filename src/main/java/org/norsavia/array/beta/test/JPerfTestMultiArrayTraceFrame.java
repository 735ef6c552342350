/*
 * Times whole-array copies of a float FlexArray done one trace or one frame at a time, and prints
 * size, elapsed time and bandwidth for each. Each test builds a fresh array and fills it so every
 * sample holds a value computed from its position. It then walks the array with a PositionIterator
 * over the trace or frame axis and writes a new copy of each piece back in place. Output goes
 * through a private level filter over System.out rather than a Logger; printArray dumps values
 * only at FINE, and checkArray reruns the fill formula when checks are on. main runs the frame
 * test and then the trace test for every three-dimensional shape from JPerfTestShapes.
 */
package org.norsavia.array.beta.test;

import edu.mines.jtk.util.ArrayMath;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.norsavia.array.beta.FlexArray;
import org.norsavia.array.beta.IFlexArray;
import org.norsavia.array.beta.PositionIterator;
import org.norsavia.iterators.beta.IPositionIterator;
import org.norsavia.util.MemoryReporter;

/**
 * Test Class for Performance testing of trace and frame operations using FlexArray.
 * 
 * Used to verify changes to NorsaVia arrays do not cause a slow-down for typical use cases.
 */
public class JPerfTestMultiArrayTraceFrame  {

    /**
     * Holds Level.intValue() of the threshold; isLoggable compares each message level against it.
     */
    private int _logLevel;
    /**
     * When true, each test re-derives the expected values after the copy and reports mismatches on
     * System.err.
     */
    private boolean _doChecks;

    public JPerfTestMultiArrayTraceFrame() {
        // Defaults to INFO output with content checks off.
        this(Level.INFO, false);
    }

    public JPerfTestMultiArrayTraceFrame(Level level, boolean doChecks) {
        setLevel(level);
        _doChecks = doChecks;
    }

    /**
     * Measures time to iterate by trace order over an array.
     * 
     * @param inshape shape to test
     */
    private void testTrace(int [] inshape) {
        // Calculate total size
        double arraySize = 1.0 / (1024*1024/4.0);
        // arraySize starts at 4 bytes per float over one MiB, so multiplying in the dimensions
        // gives mebibytes; e.g. shape {1601, 251, 2} is 803702 samples * 4 / 1048576, about 3.07
        // MB.
        for(int i = 0; i < inshape.length; i++){
            arraySize *= inshape[i];
        }

        IFlexArray<float[]> m = FlexArray.createFloatArray(inshape);
        fillArray(m);

        logFine("After fill");

        // Timing starts after the fill, so only the copy loop is measured.
        double startTime = getTime();

        // Run copy using iterators
        int [] position = new int [inshape.length];
        // The loop ignores the return value of next() and reads position, so it depends on the
        // iterator advancing this same array.
        PositionIterator dapi = new PositionIterator(inshape, position, IPositionIterator.Direction.FORWARD,
                IPositionIterator.Scope.TRACE_AXIS);

        while(dapi.hasNext()){
            dapi.next();
            float[] intrc = m.getTrace(position);
            // A new buffer of inshape[0] samples is made for each trace, so the measured time
            // includes allocation as well as the get, copy and put.
            float[] outtrc = new float[inshape[0]];
            ArrayMath.copy(intrc, outtrc);
            // The values written back are identical to those read, so the content stays as filled
            // and checkArray can still verify it.
            m.putTrace(outtrc, position);
        }

        double elapsedTime = getTime() - startTime;

        // Bandwidth is megabytes divided by elapsed seconds.
        logInfo("Get trace: size " + arraySize + " MB, time " + elapsedTime + " sec, bandwidth " +
                (arraySize / elapsedTime) + " MB/sec, input shape " + Arrays.toString(m.getShape()));
        logFine("\nAfter get by trace");
        printArray(m);

        if(_doChecks){
            checkArray(m, m.getShape());
        }
    }

    private void testFrame(int [] inshape) {
        // Calculate total size
        double arraySize = 1.0 / (1024*1024/4.0);
        for(int i = 0; i < inshape.length; i++){
            arraySize *= inshape[i];
        }

        IFlexArray<float[]> m = FlexArray.createFloatArray(inshape);
        fillArray(m);

        logFine("After fill");

        double startTime = getTime();

        // Run copy using iterators
        int [] position = new int [inshape.length];
        PositionIterator dapi = new PositionIterator(inshape, position, IPositionIterator.Direction.FORWARD,
                IPositionIterator.Scope.FRAME_AXIS);

        while(dapi.hasNext()){
            dapi.next();
            float[][] intrc = m.getFrame(position);
            // A frame is inshape[1] traces of inshape[0] samples, matching the [trace][sample]
            // layout that getFrame returns.
            float[][] outtrc = new float[inshape[1]][inshape[0]];
            ArrayMath.copy(intrc, outtrc);
            m.putFrame(outtrc, position);
        }

        double elapsedTime = getTime() - startTime;

        logInfo("Get frame: size " + arraySize + " MB, time " + elapsedTime + " sec, bandwidth " +
                (arraySize / elapsedTime) + " MB/sec, input shape " + Arrays.toString(m.getShape()));
        logFine("\nAfter get by frame");
        printArray(m);

        if(_doChecks){
            checkArray(m, m.getShape());
        }
    }


    /**
     * Example: position {0, 3, 2} with offset 5 gives 5 + 0*1 + 3*10 + 2*100 = 235.
     */
    private int pvalue(int[] position, int offset) {
        // Test value is the sample offset plus the position indices weighted by
        // successive powers of ten (1, 10, 100, ...)
        int value = offset;
        int mult = 1;
        for (int i = 0; i < position.length; i++) {
            value += mult*position[i];
            mult *= 10;
        }
        return value;
    }

    /**
     * The fill writes straight into the array returned by getTrace and never calls putTrace, so it
     * takes effect only if that array is the live storage.
     */
    private void fillArray(IFlexArray<float[]> m){
        // Iterate over axis 0 and fill resulting traces with values
        // being function of global index
        PositionIterator it = new PositionIterator(m.getShape(), new int[m.getDimensions()],
                IPositionIterator.Direction.FORWARD, 1);
        while(it.hasNext()){
            int [] pos = it.next();
            float[] buf = m.getTrace(pos);
            for(int i = 0; i < buf.length; i++){
                buf[i] = pvalue(pos, i);
            }
        }
    }

    /**
     * Positions with any index of axis 1 or above at or past checkShape are skipped, and only the
     * first checkShape[0] samples are compared. Mismatches are printed rather than thrown, so the
     * run continues.
     */
    private void checkArray(IFlexArray<float[]> m, int [] checkShape){
        PositionIterator it = new PositionIterator(checkShape, new int[m.getDimensions()],
                IPositionIterator.Direction.FORWARD, 1);
        // A single expected-value buffer is reused for every trace.
        float [] bufTrue = new float[m.getShape()[0]];
        while(it.hasNext()){
            int [] pos = it.next();
            float[] buf = m.getTrace(pos);

            // Check if we are out of bounds of check area in axes 1 and above
            int ret = 0;
            // We are out of bounds if we are out of bounds for any but zero't axis
            for(int i = 1; i < pos.length; i++){
                if(pos[i] >= checkShape[i])
                    ret = 1;
            }
            if(ret == 1)
                continue;

            // Check testable data
            for(int i = 0; i < buf.length && i < checkShape[0]; i++){
                bufTrue[i] = pvalue(pos, i);
                if(buf[i] != bufTrue[i])
                    System.err.println("Check failed at position " + Arrays.toString(pos) + " expected " + bufTrue[i] +
                            " actual " + buf[i]);
            }
        }
    }

    private void printArray(IFlexArray<float[]> m){
        // Returns at once unless FINE output is on, since every sample would otherwise be printed.
        if (!isLoggable(Level.FINE))
            return;

        PositionIterator it = new PositionIterator(m.getShape(), new int[m.getDimensions()],
                IPositionIterator.Direction.FORWARD, 1);
        int [] shape = m.getShape();
        while(it.hasNext()){
            int [] pos = it.next();
            System.out.println("Values at position " + Arrays.toString(pos));
            float[] buf = m.getTrace(pos);
            for(int i0 = 0; i0 < shape[0]; i0++){
                System.out.println("val["+i0+"] = "+buf[i0]);
            }
        }
    }

    private void logInfo(String message){
        if (!isLoggable(Level.INFO))
            return;
        System.out.println(message);
    }

    private void logFine(String message){
        if (!isLoggable(Level.FINE))
            return;
        System.out.println(message);
    }

    private void setLevel(Level level){
        _logLevel = level.intValue();
    }

    private boolean isLoggable(Level level){
        // Level values rise with severity (FINE 500, INFO 800), so a message shows when its level
        // is at least the threshold, and an OFF threshold silences all. With an INFO threshold,
        // logFine (500 < 800) prints nothing.
        if(level.intValue() >= _logLevel && _logLevel != Level.OFF.intValue())
            return true;
        else
            return false;
    }

    private static double getTime(){
        // nanoTime is converted to seconds; only differences between two calls are meaningful.
        return 1.e-9*System.nanoTime();
    }

    public static void main(String [] args){
        // parseArgs receives this Boolean by reference value and cannot rebind the caller's
        // variable, so the flag stays true here.
        Boolean memoryPrint = true;
        // Obtain user specified test SIZE
        JPerfTestShapes.Size s = JPerfTestShapes.parseArgs(args,memoryPrint);

        List<int[]> shapes3 = JPerfTestShapes.getShapes(s,JPerfTestShapes.Dimensions.THREE);
        
        // Create a memory reporter based on the memoryPrint boolean
        MemoryReporter memrp = null;
        if(memoryPrint)
            memrp = new MemoryReporter();

        // With INFO and checks off, only the timing and memory lines print.
        JPerfTestMultiArrayTraceFrame tester = new JPerfTestMultiArrayTraceFrame(Level.INFO , false);
        for (int [] shape: shapes3){
            // Test FRAME
            if(memoryPrint) tester.logInfo("Start memory for frame: " + memrp.getMemoryUsage());
            // Each test builds its own array, so the frame and trace runs on a shape do not share
            // data.
            tester.testFrame(shape);
            if(memoryPrint) tester.logInfo("Memory report for frame: " + memrp.getMemoryUsage());
            // Reset memory reporter
            if(memoryPrint) memrp.reset();

            // Test TRACE
            if(memoryPrint) tester.logInfo("Start memory for trace: " + memrp.getMemoryUsage());
            tester.testTrace(shape);
            if(memoryPrint) tester.logInfo("Memory report for trace: " + memrp.getMemoryUsage());
            // Reset memory reporter
            if(memoryPrint) memrp.reset();
        }


    }
}
