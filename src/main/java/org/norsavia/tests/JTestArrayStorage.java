/*
 * Round-trip tests for three flat storage classes (ArrayStorage, ByteBufferStorage,
 * LongArrayStorage) holding short, float and double elements. Three driver methods each draw 100
 * random (n1, n2) shapes from a Random seeded with the same value. They pass each shape to the
 * per-type checks for their storage class and print the elapsed seconds. Each check fills an
 * n2-by-n1 frame with frame[j][i] = n1*j+i, writes row j into the storage at flat offset n1*j and
 * zeroes the row. It then reads every row back and compares both the restored row and
 * single-element reads against that formula.
 */
package org.norsavia.tests;

import java.util.Arrays;
import java.util.Random;

import junit.framework.TestCase;

import org.norsavia.array.ArrayStorage;
import org.norsavia.array.ByteBufferStorage;
import org.norsavia.array.LongArrayStorage;

public class JTestArrayStorage extends TestCase
 {
   /**
    * Upper bound for each frame dimension; NMAX/10 also sets the number of shapes each driver
    * tries (100).
    */
   private static int NMAX = 1000;

   /**
    * Runs the three drivers in order without a JUnit runner, so each timing line still prints.
    */
   public static void main(String args[]) {
      JTestArrayStorage test = new JTestArrayStorage();
      test.test1D();
      test.testByteBuf();
      test.testLongArray();
   }

   public void test1D() {
      // Each driver uses the same seed, so all three storage classes see the same sequence of
      // shapes.
      Random r = new Random(12345);
      double t0 = System.nanoTime();
      for (int i=0;i<NMAX/10;i++) {
         // nextFloat() lies in [0,1), so after the cast and the +1 each dimension is at least 1
         // and at most about NMAX; n1*n2 stays near one million at most, well inside int.
         int n1 = 1 + (int) (r.nextFloat()*NMAX);
         int n2 = 1 + (int) (r.nextFloat()*NMAX);
         test1Dfloat(n1,n2);
         test1Dshort(n1,n2);
         test1Ddouble(n1,n2);
      }
      // nanoTime is kept in a double and scaled by 1e-9, so the printed figure is seconds for all
      // 300 checks.
      System.out.println("ArrayStorage time "+1.e-9*(System.nanoTime()-t0));
   }

   public void testByteBuf() {
      Random r = new Random(12345);
      double t0 = System.nanoTime();
      for (int i=0;i<NMAX/10;i++) {
         int n1 = 1 + (int) (r.nextFloat()*NMAX);
         int n2 = 1 + (int) (r.nextFloat()*NMAX);
         testBBfloat(n1,n2);
         testBBshort(n1,n2);
         testBBdouble(n1,n2);
      }
      System.out.println("ByteBufferStorage time "+1.e-9*(System.nanoTime()-t0));
   }

   public void testLongArray() {
      Random r = new Random(12345);
      double t0 = System.nanoTime();
      for (int i=0;i<NMAX/10;i++) {
         int n1 = 1 + (int) (r.nextFloat()*NMAX);
         int n2 = 1 + (int) (r.nextFloat()*NMAX);
         testLongFloat(n1,n2);
         testLongShort(n1,n2);
         testLongDouble(n1,n2);
      }
      System.out.println("LongArrayStorage time "+1.e-9*(System.nanoTime()-t0));
   }

   public void test1Dshort(int n1, int n2) {
      short frame[][] = new short[n2][n1];
      for (int j=0;j<n2;j++) {
         for (int i=0;i<n1;i++) {
            // Values above the short range wrap in the cast, e.g. 40000 becomes -25536; the
            // assertions apply the same cast, so the comparison still holds.
            frame[j][i] = (short) (n1*j+i);
         }
      }
      ArrayStorage as = new ArrayStorage(short.class,n1*n2);
      long index = 0L;
      for (int j=0;j<n2;j++) {
         // Rows are laid out back to back: with n1=3, element (j=2, i=1) lands at flat index 3*2+1
         // = 7, which is why index advances by n1 per row.
         as.putArray(frame[j],0,n1,index);
         // Zeroing the row after it is stored means the later getArray must really refill it;
         // without this the assertions would pass on the original values.
         Arrays.fill(frame[j],(short)0);
         index += n1;
      }
      index = 0L;
      for (int j=0;j<n2;j++) {
         as.getArray(frame[j],0,n1,index);
         for (int i=0;i<n1;i++) {
            // The short arguments widen to float for the float-delta overload of assertEquals.
            assertEquals(frame[j][i], (short) (n1*j+i), 1e-6f);
            // Single-element reads use the same flat index n1*j+i as the row-wise writes, checking
            // that both access paths agree on the layout.
            assertEquals(as.getShort(n1*j+i), (short) (n1*j+i),1e-6f);
         }
         index += n1;
      }
   }

   public void test1Dfloat(int n1, int n2) {
      float frame[][] = new float[n2][n1];
      for (int j=0;j<n2;j++) {
         for (int i=0;i<n1;i++) {
            // Every value is below n1*n2, at most about one million, which is under 2^24, so each
            // integer is exact in float and the tiny delta is enough.
            frame[j][i] = n1*j+i;
         }
      }
      ArrayStorage as = new ArrayStorage(float.class,n1*n2);
      long index = 0L;
      for (int j=0;j<n2;j++) {
         as.putArray(frame[j],0,n1,index);
         Arrays.fill(frame[j],0.f);
         index += n1;
      }
      index = 0L;
      for (int j=0;j<n2;j++) {
         as.getArray(frame[j],0,n1,index);
         for (int i=0;i<n1;i++) {
            assertEquals(frame[j][i], n1*j+i, 1e-6f);
            assertEquals(as.getFloat(n1*j+i), n1*j+i,1e-6f);
         }
         index += n1;
      }
   }

   public void test1Ddouble(int n1, int n2) {
      double frame[][] = new double[n2][n1];
      for (int j=0;j<n2;j++) {
         for (int i=0;i<n1;i++) {
            frame[j][i] = n1*j+i;
         }
      }
      ArrayStorage as = new ArrayStorage(double.class,n1*n2);
      long index = 0L;
      for (int j=0;j<n2;j++) {
         as.putArray(frame[j],0,n1,index);
         // The float literal 0.f widens to double, so the row is still cleared to zero.
         Arrays.fill(frame[j],0.f);
         index += n1;
      }
      index = 0L;
      for (int j=0;j<n2;j++) {
         as.getArray(frame[j],0,n1,index);
         for (int i=0;i<n1;i++) {
            assertEquals(frame[j][i], n1*j+i, 1e-6);
            // The float delta widens to double here, selecting the double overload.
            assertEquals(as.getDouble(n1*j+i), n1*j+i,1e-6f);
         }
         index += n1;
      }
   }

   public void testBBshort(int n1, int n2) {
      short frame[][] = new short[n2][n1];
      for (int j=0;j<n2;j++) {
         for (int i=0;i<n1;i++) {
            frame[j][i] = (short) (n1*j+i);
         }
      }
      // Same round trip as the ArrayStorage checks, so any mismatch points at ByteBufferStorage's
      // handling of the shape.
      ByteBufferStorage as = new ByteBufferStorage(short.class,n1*n2);
      long index = 0L;
      for (int j=0;j<n2;j++) {
         as.putArray(frame[j],0,n1,index);
         Arrays.fill(frame[j],(short)0);
         index += n1;
      }
      index = 0L;
      for (int j=0;j<n2;j++) {
         as.getArray(frame[j],0,n1,index);
         for (int i=0;i<n1;i++) {
            assertEquals(frame[j][i], (short) (n1*j+i), 1e-6f);
            assertEquals(as.getShort(n1*j+i), (short) (n1*j+i),1e-6f);
         }
         index += n1;
      }
   }

   public void testBBfloat(int n1, int n2) {
      float frame[][] = new float[n2][n1];
      for (int j=0;j<n2;j++) {
         for (int i=0;i<n1;i++) {
            frame[j][i] = n1*j+i;
         }
      }
      ByteBufferStorage as = new ByteBufferStorage(float.class,n1*n2);
      long index = 0L;
      for (int j=0;j<n2;j++) {
         as.putArray(frame[j],0,n1,index);
         Arrays.fill(frame[j],0.f);
         index += n1;
      }
      index = 0L;
      for (int j=0;j<n2;j++) {
         as.getArray(frame[j],0,n1,index);
         for (int i=0;i<n1;i++) {
            assertEquals(frame[j][i], n1*j+i, 1e-6f);
            assertEquals(as.getFloat(n1*j+i), n1*j+i,1e-6f);
         }
         index += n1;
      }
   }

   public void testBBdouble(int n1, int n2) {
      double frame[][] = new double[n2][n1];
      for (int j=0;j<n2;j++) {
         for (int i=0;i<n1;i++) {
            frame[j][i] = n1*j+i;
         }
      }
      ByteBufferStorage as = new ByteBufferStorage(double.class,n1*n2);
      long index = 0L;
      for (int j=0;j<n2;j++) {
         as.putArray(frame[j],0,n1,index);
         Arrays.fill(frame[j],0.f);
         index += n1;
      }
      index = 0L;
      for (int j=0;j<n2;j++) {
         as.getArray(frame[j],0,n1,index);
         for (int i=0;i<n1;i++) {
            assertEquals(frame[j][i], n1*j+i, 1e-6);
            assertEquals(as.getDouble(n1*j+i), n1*j+i,1e-6f);
         }
         index += n1;
      }
   }

   public void testLongShort(int n1, int n2) {
      short frame[][] = new short[n2][n1];
      for (int j=0;j<n2;j++) {
         for (int i=0;i<n1;i++) {
            frame[j][i] = (short) (n1*j+i);
         }
      }
      // LongArrayStorage is built from the two dimensions separately here, while the flat index
      // used afterwards is still n1*j+i.
      LongArrayStorage as = new LongArrayStorage(short.class,n1,n2);
      // Writes zeros across all n1*n2 elements before the put pass; the put pass then overwrites
      // every one of them.
      as.fill((short)0,0L,1L,n1*n2);
      long index = 0L;
      for (int j=0;j<n2;j++) {
         as.putArray(frame[j],0,n1,index);
         Arrays.fill(frame[j],(short)0);
         index += n1;
      }
      index = 0L;
      for (int j=0;j<n2;j++) {
         as.getArray(frame[j],0,n1,index);
         for (int i=0;i<n1;i++) {
            assertEquals(frame[j][i], (short) (n1*j+i), 1e-6f);
            assertEquals(as.getShort(n1*j+i), (short) (n1*j+i),1e-6f);
         }
         index += n1;
      }
   }

   public void testLongFloat(int n1, int n2) {
      float frame[][] = new float[n2][n1];
      for (int j=0;j<n2;j++) {
         for (int i=0;i<n1;i++) {
            frame[j][i] = n1*j+i;
         }
      }
      LongArrayStorage as = new LongArrayStorage(float.class,n1,n2);
      as.fill(0.f,0L,1L,n1*n2);
      long index = 0L;
      for (int j=0;j<n2;j++) {
         as.putArray(frame[j],0,n1,index);
         Arrays.fill(frame[j],0.f);
         index += n1;
      }
      index = 0L;
      for (int j=0;j<n2;j++) {
         as.getArray(frame[j],0,n1,index);
         for (int i=0;i<n1;i++) {
            assertEquals(frame[j][i], n1*j+i, 1e-6f);
            assertEquals(as.getFloat(n1*j+i), n1*j+i,1e-6f);
         }
         index += n1;
      }
   }

   public void testLongDouble(int n1, int n2) {
      double frame[][] = new double[n2][n1];
      for (int j=0;j<n2;j++) {
         for (int i=0;i<n1;i++) {
            frame[j][i] = n1*j+i;
         }
      }
      // This variant passes a single total length n1*n2 to the constructor instead of separate
      // dimensions.
      LongArrayStorage as = new LongArrayStorage(double.class,n1*n2);
      as.fill(0.,0L,1L,n1*n2);
      long index = 0L;
      for (int j=0;j<n2;j++) {
         as.putArray(frame[j],0,n1,index);
         Arrays.fill(frame[j],0.);
         index += n1;
      }
      index = 0L;
      for (int j=0;j<n2;j++) {
         as.getArray(frame[j],0,n1,index);
         for (int i=0;i<n1;i++) {
            assertEquals(frame[j][i], n1*j+i, 1e-6);
            // Runs after every row has been read back, so it also confirms that getArray left the
            // stored values unchanged.
            assertEquals(as.getDouble(n1*j+i), n1*j+i,1e-6f);
         }
         index += n1;
      }
   }

}
