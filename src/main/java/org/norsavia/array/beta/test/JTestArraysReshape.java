/*
 * JUnit tests of ArraysUtil: counting the dimensions of Java arrays from their type, and changing
 * the length of axis 1 with setLength1 on 2D and 3D int and float arrays.
 */
package org.norsavia.array.beta.test;

import edu.mines.jtk.util.CleanHandler;

import java.util.logging.Logger;

import junit.framework.Assert;

import org.norsavia.array.beta.ArraysUtil;
import org.junit.Test;

/**
 * Junit test class for NorsaVia classes, tests special utilities provided by 
 * ArraysUtil. 
 */
public class JTestArraysReshape {
    private static final Logger LOG = Logger.getLogger(JTestArraysReshape.class.getName());

    static {
        // Runs once at class load, before any test method.
        CleanHandler.setDefaultHandler();
    }

    @Test
    public void testGetArrayDiminsions() {
        // The expected counts come from the array type, not its contents. An empty float[] counts
        // 1, a jagged int[1][] counts 2, Object[] counts 1, and a plain Object counts 0.
        int[] intVector = new int[1];
        Assert.assertEquals(1, ArraysUtil.getDimensions(intVector));
        float[] floatVector = new float[1];
        Assert.assertEquals(1, ArraysUtil.getDimensions(floatVector));
        float[] emptyFloatVector = new float[0];
        Assert.assertEquals(1, ArraysUtil.getDimensions(emptyFloatVector));
        int[][] intMatrix = new int[1][1];
        Assert.assertEquals(2, ArraysUtil.getDimensions(intMatrix));
        int[][] jaggedIntMatrix = new int[1][];
        Assert.assertEquals(2, ArraysUtil.getDimensions(jaggedIntMatrix));
        Object[] objectArray = new Object[1];
        Assert.assertEquals(1, ArraysUtil.getDimensions(objectArray));
        Assert.assertEquals(0, ArraysUtil.getDimensions(new Object()));
    }

    @Test
    public void testIntSetLength1() {
        // The asserted length is the outer index, which starts at 11, with the 1001-sample inner
        // axis as axis 0. The two calls set it to 500 and 2002.
        int[][] in = new int[11][1001];
        int[][] out = ArraysUtil.setLength1(in, 500);
        Assert.assertEquals(500, out.length);
        int[][] out2 = ArraysUtil.setLength1(in, 2002);
        Assert.assertEquals(2002, out2.length);
    }

    @Test
    public void testFloatSetLength1() {
        float[][] in = new float[11][1001];
        float[][] out = ArraysUtil.setLength1(in, 500);
        Assert.assertEquals(500, out.length);
        float[][] out2 = ArraysUtil.setLength1(in, 2002);
        Assert.assertEquals(2002, out2.length);
    }

    @Test
    public void testFloatSetLength1b() {
        // In 3D the checked length is out[0].length, the middle index of size 13, so axis 1 is
        // still the one just outside the innermost 1001 samples.
        float[][][] in = new float[11][13][1001];
        float[][][] out = ArraysUtil.setLength1(in, 500);
        Assert.assertEquals(500, out[0].length);
        float[][][] out2 = ArraysUtil.setLength1(in, 2002);
        Assert.assertEquals(2002, out2[0].length);
    }
}
