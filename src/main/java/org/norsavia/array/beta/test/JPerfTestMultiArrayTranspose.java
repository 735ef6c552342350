package org.norsavia.array.beta.test;

import edu.mines.jtk.util.CleanHandler;

import java.util.Arrays;
import java.util.List;

import org.norsavia.array.TransposeType;
import org.norsavia.array.beta.FlexArray;
import org.norsavia.array.beta.IFlexArray;
import org.norsavia.iterators.beta.IPositionIterator;
import org.norsavia.util.MXBeanReporter;
import org.norsavia.util.RandomRange;

/**
 * Measures the performance of FlexArray.transpose operations. 
 * 
 * Coverage:
 *  - Runs all 2D and 3D transpositions through the FlexArray.transpose() method
 *  - measures performance for a range of array sizes
 *  - Each transposition is followed by its inverse, which is timed as well.
 */
public class JPerfTestMultiArrayTranspose {
    /**
     * When false, only the forward transpose is run and timed.
     */
    private boolean _doInverse = true;


    /**
     * Creates an array with the given shape. This method may be overridden to
     * create arrays with different types.
     * 
     * @param shape of test array
     * 
     * @return the test array
     */
    protected IFlexArray<int[]> createTestArray(int [] shape) {
        return FlexArray.createIntArray(shape);
    }

    /**
     * Default method for creating log record strings of output. The format
     * here may be changed.
     * @param operation name of operation.
     * @param size of final array in bytes.
     * @param startTime value in seconds
     * @param endTime value in seconds
     * @param shape new output shape
     * @return string containing the timing information.
     */
    protected String createLogRecord(String operation, long size, double startTime, double endTime, int [] shape){
        // 1048576 bytes per MB. Bandwidth is MB per second, and a zero elapsed time gives
        // Infinity.
        double arraySize = size / 1048576.0;
        double elapsedTime = (endTime - startTime);
        return operation + ": size " + arraySize + " MB, time " +
                elapsedTime + " sec, bandwidth " +
                (arraySize / elapsedTime) + " MB/sec, shape " + Arrays.toString(shape);
    }

    private void testTransposeT21(int dim0, int dim1){
        IFlexArray<int[]> m = createTestArray(new int[]{dim0,dim1});

        // fill array with test data
        fillArray(m);

        // Transpose the array using T21 and back again.
        transpose(m, TransposeType.T21, TransposeType.T21);
    }
    void testTransposeT213(int dim0, int dim1, int dim2) {
        IFlexArray<int[]> m = createTestArray(new int[]{dim0, dim1, dim2});

        // fill array with test data
        fillArray(m);
        
        // Performance test only.
        transpose(m, TransposeType.T213, TransposeType.T213);
    }
    void testTransposeT132(int dim0, int dim1, int dim2) {
        IFlexArray<int[]> m = createTestArray(new int[]{dim0, dim1, dim2});

        // fill array with test data
        fillArray(m);
        
        // Performance test only.
        transpose(m, TransposeType.T132, TransposeType.T132);
    }
    void testTransposeT312(int dim0, int dim1, int dim2) {
        IFlexArray<int[]> m = createTestArray(new int[]{dim0, dim1, dim2});

        // fill array with test data
        fillArray(m);
        
        // Performance test only.
        transpose(m, TransposeType.T312, TransposeType.T312);
    }
    /**
     * T312 is the inverse of T231, so the second step restores the original axis order. In the
     * other 3D cases the operation is its own inverse.
     */
    void testTransposeT231(int dim0, int dim1, int dim2) {
        IFlexArray<int[]> m = createTestArray(new int[]{dim0, dim1, dim2});

        // fill array with test data
        fillArray(m);
        
        // Performance test only.
        transpose(m, TransposeType.T231, TransposeType.T312);
    }
    void testTransposeT321(int dim0, int dim1, int dim2) {
        IFlexArray<int[]> m = createTestArray(new int[]{dim0, dim1, dim2});

        // fill array with test data
        fillArray(m);
        
        // Performance test only.
        transpose(m, TransposeType.T321, TransposeType.T321);
    }
    
    /**
     * Times a forward transpose and, when enabled, the inverse transpose, and logs each with the
     * shape that results.
     */
    private void transpose(IFlexArray<int[]> m, TransposeType operationForward, TransposeType operationInverse) {

        // OutOfMemoryError is caught so that a shape too large for the heap only prints a trace
        // and the remaining shapes still run.
        try {
        
        // A long is needed because shapes from 2 GB up exceed int. For example 64 GB of ints is
        // about 6.9e10 bytes.
        long size = Integer.BYTES;
        int[] shape = m.getShape();
        for (int i = 0; i < shape.length; i++) {
            size *= shape[i];
        }
                
        double startTime = getTime();

        // Only the transpose call lies between the two time readings. Computing the size and
        // building the log record stay outside the timing.
        m.transpose(operationForward);
        
        double stopTime = getTime();
        
        String fwdRecord = createLogRecord(operationForward.name(), size, startTime, stopTime, m.getShape());
        logInfo(fwdRecord);
        // Collecting here keeps garbage from the forward step out of the inverse step's timing.
        System.gc();
        
        // Transpose back with the inverse operation
        if (operationInverse != null && _doInverse) {
            
            startTime = getTime();
            
            m.transpose(operationInverse);
            
            stopTime = getTime();
            
            String revRecord = createLogRecord(operationInverse.name(),size, startTime, stopTime, m.getShape());
            logInfo(revRecord);
            System.gc();
        }
        } catch( OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            System.gc();        
        }

    }

    /**
     * Random content is used because these tests time transposes and never compare values.
     */
    private void fillArray(IFlexArray<int[]> m){
        int imin = 0, imax = Integer.MAX_VALUE;
        IPositionIterator<int[]> it = m.newPositionIterator();
        RandomRange r = new RandomRange(1, 0, 1);
        while (it.hasNext()) {
            int[] pos = it.next();
            int[] buf = m.getTrace(pos);
            for (int i = 0; i < buf.length; i++) {
                // The int-by-float product is rounded back to int; Math.round clamps at
                // Integer.MAX_VALUE.
                buf[i] = imin + Math.round(imax*r.nextFloat());
            }
        }
    }

    protected void logInfo(String message){
        System.out.println(message);
    }


    private static double getTime(){
        return 1.e-9*System.nanoTime();
    }

    // Timing Test Executive
    public static void main(String [] args){
        // Installs the logging handler before any test output is produced.
        CleanHandler.setDefaultHandler();
        
        Boolean memoryPrint = false;
        // Obtain user specified test SIZE
        JPerfTestShapes.Size s = JPerfTestShapes.parseArgs(args,memoryPrint);
        // parseArgs cannot change the caller's Boolean, so read the flag here
        memoryPrint = Arrays.asList(args).contains("-memoryPrint");
        
        //Start memory monitoring thread based on the memoryPrint boolean
        MXBeanReporter m = JPerfTestShapes.startMemoryThread(memoryPrint);
        
        JPerfTestMultiArrayTranspose tester = new JPerfTestMultiArrayTranspose();
        
        List<int[]> shapes2 = JPerfTestShapes.getShapes(s,JPerfTestShapes.Dimensions.TWO);
        for (int [] shape: shapes2){
            tester.testTransposeT21(shape[0], shape[1]);
            // Reports before and after the collection show how much memory the finished test still
            // holds.
            if(memoryPrint) m.printReport();
            System.gc();
            if(memoryPrint) m.printReport();
        }
        
        List<int[]> shapes3 = JPerfTestShapes.getShapes(s, JPerfTestShapes.Dimensions.THREE);
        for (int[] shape : shapes3) {
            tester.testTransposeT213(shape[0], shape[1], shape[2]);
            tester.testTransposeT132(shape[0], shape[1], shape[2]);
            tester.testTransposeT312(shape[0], shape[1], shape[2]);
            tester.testTransposeT231(shape[0], shape[1], shape[2]);
            tester.testTransposeT321(shape[0], shape[1], shape[2]);
            
            if (memoryPrint) m.printReport();
            System.gc();
            if (memoryPrint) m.printReport();
        }
        
    }

}
