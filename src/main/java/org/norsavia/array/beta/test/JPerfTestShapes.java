package org.norsavia.array.beta.test;

import java.util.ArrayList;
import java.util.List;

import org.norsavia.util.MXBeanReporter;

/**
 * Naive Shape Generator
 * Essentially builds the shapes 
 *
 */
public class JPerfTestShapes {
    
    /**
     * Default Constructor is not used
     */
    private JPerfTestShapes() {
    	// Not used
    }
    
    //Desired size of shapes to test
    public enum Size{
        /**
         * The named sizes (ONE_G and up) each produce exactly one shape. SMALL, MEDIUM and LARGE
         * produce a series, and ALL joins all three series.
         */
        SMALL, MEDIUM, LARGE, ALL, ONE_G, TWO_G, FOUR_G, EIGHT_G, SIXTEEN_G, THIRTYTWO_G, SIXTYFOUR_G
    }

    //Desired dimensionality of shapes to test
    public enum Dimensions{
        TWO, THREE
    }

    /**
     * Get an array of two or three dimensional shapes of the desired size.
     *
     * @param s Size of shapes desired (SMALL,MEDIUM,LARGE,ALL or a specific size)
     * @param dimensions Dimensions of shape desired (TWO,THREE)
     * @return list of shapes
     */
    public static List<int[]> getShapes(Size s, Dimensions dimensions){
        // Create array of array shapes
        ArrayList<int[]> shapes = new ArrayList<int[]>();
        // Samples in trace is constant at 1601
        int SAMPLES = 1601;
        // Traces per frame is constant at 251 or 1001
        int TPF_SMALL = 251;
        // Every 3D shape is {samples, traces per frame, frames}; every 2D shape is {samples,
        // traces}. Axis 0 is always 1601 samples.
        int TPF = 1001;

        // Single-size branches return at once with one shape. Example for 1 GB: 2D gives
        // 1073741824 / 6404 = 167667 traces; 3D gives 1073741824 / 6410404 = 167 frames.
        if (s.equals(Size.ONE_G)) {
            long size = 1024L * 1024L * 1024L; //in Bytes
            int i = 1;
            if (dimensions.equals(Dimensions.TWO)) {
                // The double division is truncated by the cast, so the real byte size is at or
                // just below the target.
                int traces = (int)(i * size / (SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, traces});
            }else if (dimensions.equals(Dimensions.THREE)) {
                int frames = (int)(i * size / (TPF * SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, TPF, frames});
            }
            return shapes;
        }
        if (s.equals(Size.TWO_G)) {
            long size = 1024L * 1024L * 1024L; //in Bytes
            int i = 2;
            if (dimensions.equals(Dimensions.TWO)) {
                int traces = (int)(i * size / (SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, traces});
            }else if (dimensions.equals(Dimensions.THREE)) {
                int frames = (int)(i * size / (TPF * SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, TPF, frames});
            }
            return shapes;
        }
        if (s.equals(Size.FOUR_G)) {
            long size = 1024L * 1024L * 1024L; //in Bytes
            int i = 4;
            if (dimensions.equals(Dimensions.TWO)) {
                int traces = (int)(i * size / (SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, traces});
            }else if (dimensions.equals(Dimensions.THREE)) {
                int frames = (int)(i * size / (TPF * SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, TPF, frames});
            }
            return shapes;
        }
        if (s.equals(Size.EIGHT_G)) {
            long size = 1024L * 1024L * 1024L; //in Bytes
            int i = 8;
            if (dimensions.equals(Dimensions.TWO)) {
                int traces = (int)(i * size / (SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, traces});
            }else if (dimensions.equals(Dimensions.THREE)) {
                int frames = (int)(i * size / (TPF * SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, TPF, frames});
            }
            return shapes;
        }
        if (s.equals(Size.SIXTEEN_G)) {
            long size = 1024L * 1024L * 1024L; //in Bytes
            int i = 16;
            if (dimensions.equals(Dimensions.TWO)) {
                int traces = (int)(i * size / (SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, traces});
            }else if (dimensions.equals(Dimensions.THREE)) {
                int frames = (int)(i * size / (TPF * SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, TPF, frames});
            }
            return shapes;
        }
        if (s.equals(Size.THIRTYTWO_G)) {
            long size = 1024L * 1024L * 1024L; //in Bytes
            int i = 32;
            if (dimensions.equals(Dimensions.TWO)) {
                int traces = (int)(i * size / (SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, traces});
            }else if (dimensions.equals(Dimensions.THREE)) {
                int frames = (int)(i * size / (TPF * SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, TPF, frames});
            }
            return shapes;
        }
        if (s.equals(Size.SIXTYFOUR_G)) {
            long size = 1024L * 1024L * 1024L; //in Bytes
            int i = 64;
            if (dimensions.equals(Dimensions.TWO)) {
                int traces = (int)(i * size / (SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, traces});
            }else if (dimensions.equals(Dimensions.THREE)) {
                int frames = (int)(i * size / (TPF * SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, TPF, frames});
            }
            return shapes;
        }


        //Small Shapes
        if(s.equals(Size.SMALL) || s.equals(Size.ALL)) {
        // Small shapes are 8, 32, 128 and 512 MB and use 251 traces per frame. Example for 8 MB:
        // 2D gives 8388608 / 6404 = 1309 traces; 3D gives 8388608 / 1607404 = 5 frames.
        for(int i = 8; i <= 512; i*=4) {
            long size = 1024L * 1024L; //in Bytes
            if (dimensions.equals(Dimensions.TWO)) {
                int traces = (int)(i * size / (SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, traces});
            }else if (dimensions.equals(Dimensions.THREE)) {
                int frames = (int)(i * size / (TPF_SMALL * SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, TPF_SMALL, frames});
            }
        }}

        //Medium Shapes 1 to 12 GB
        if(s.equals(Size.MEDIUM) || s.equals(Size.ALL)) {
        // Medium covers every whole size from 1 GB to 12 GB.
        for(int i = 1; i <= 12; i++) {
            long size = 1024L * 1024L * 1024L; //in Bytes
            if (dimensions.equals(Dimensions.TWO)) {
                int traces = (int)(i * size / (SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, traces});
            }else if (dimensions.equals(Dimensions.THREE)) {
                int frames = (int)(i * size / (TPF * SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, TPF, frames});
            }
        }}

        //Large Shapes 16-64 GB
        if(s.equals(Size.LARGE) || s.equals(Size.ALL)) {
        // Large covers 16, 32 and 64 GB. For 64 GB the 2D trace count is about 10.7 million, which
        // still fits in an int.
        for(int i = 16; i <= 64; i*=2) {
            long size = 1024L * 1024L * 1024L; //in Bytes
            if (dimensions.equals(Dimensions.TWO)) {
                int traces = (int)(i * size / (SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, traces});
            }else if (dimensions.equals(Dimensions.THREE)) {
                int frames = (int)(i * size / (TPF * SAMPLES * 4.0));
                shapes.add(new int[]{SAMPLES, TPF, frames});
            }
        }}
        return shapes;
    }

    /**
     * Processes input arguments. Default is running small size tests.
     *
     * @param args list of input arguments describing test SIZE desired. Choices of SIZE are -small, -medium, -large, -all, -1G ... -64G.
     * @param memoryPrint Printing of memory usage to console is enabled by -memoryPrint option. Choices are true or false. 
     * @return Have the appropriate enum for use in JPerfTestShapes calls
     */
    public static JPerfTestShapes.Size parseArgs(String[] args, Boolean memoryPrint){
        // Parse inputs if any
        Size s = Size.SMALL;
        // Arguments are applied in order, so when several size flags are given the last one wins.
        if (args.length == 0){
            s= Size.SMALL;
        }else{
            for (String arg : args) {
                if ( arg.equals("-1G")) {
                    s = Size.ONE_G;
                }else if ( arg.equals("-2G")) {
                    s = Size.TWO_G;
                }else if ( arg.equals("-4G")) {
                    s = Size.FOUR_G;
                }else if ( arg.equals("-8G")) {
                        s = Size.EIGHT_G;
                }else if ( arg.equals("-16G")) {
                        s = Size.SIXTEEN_G;
                }else if ( arg.equals("-32G")) {
                        s = Size.THIRTYTWO_G;
                }else if ( arg.equals("-64G")) {
                        s = Size.SIXTYFOUR_G;
                }else if ( arg.equals("-small")) {
                    s = Size.SMALL;
                }else if ( arg.equals("-medium")) {
                    s = Size.MEDIUM;
                }else if ( arg.equals("-large")) {
                    s = Size.LARGE;
                }else if ( arg.equals("-all")) {
                    s = Size.ALL;
                }else if ( arg.equals("-memoryPrint")){
                    memoryPrint = true;
                }else if ( arg.equals("-h")) {
                    // Build a nice help string
                    System.out.println(
                            "Usage: " + JPerfTestMultiArrayTranspose.class.getCanonicalName() + " [-h] [-small] [-medium] [-large] [-all]\n" +
                                    "  -h         Print this help message\n" +
                                    "  -1G, -2G .... -32G, -64G Run a specific size\n" +
                                    "  -small     Run small size performance tests (up to 512MB)\n" +
                                    "  -medium    Run medium size performance tests (1GB to 12GB)\n" +
                                    "  -large     Run large size performance tests (16GB to 64GB)\n" +
                                    "  -all       Run all performance tests" +
                                    "  -memoryPrint   Print verbose memory usage information"
                    );
                    // Help ends the process with status 0 and nothing returns to the caller.
                    System.exit(0);
                }else{
                    System.out.println("Unknown argument: " + arg);
                    // Any unrecognised argument ends the process with status -1.
                    System.exit(-1);
                }
            }
        }
        return s;
    }
    
    /**
     * Spawns a memory reporting thread if memoryPrint is true.
     * 
     * @param memoryPrint A boolean indicating whether or not to print detailed memory usage.
     * @return a reporter when memoryPrint is true, otherwise null
     */
    public static MXBeanReporter startMemoryThread(Boolean memoryPrint){
        // The thread prints heap usage every second until it is interrupted.
        if(memoryPrint) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    MXBeanReporter rep = new MXBeanReporter();
                    try {
                        while (true) {
                            System.out.print(rep.getHeapMemoryUsage());
                            Thread.sleep(1000); 

                        }
                    } catch (InterruptedException e) {
                        // Just return
                        return;
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.setName("memory-monitor");
            // As a daemon thread it does not keep the JVM alive after main finishes.
            thread.setDaemon(true);
            thread.start();
        }
        // Null is returned when memoryPrint is false, so callers must test the flag before using
        // the reporter.
        MXBeanReporter m = null;    
        if(memoryPrint) {
            m = new MXBeanReporter();
            m.printReport();
        }
        return m;
}
}
