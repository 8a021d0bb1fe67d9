/*
 * Static helpers for 3-component vectors and 4x4 matrices held as 16-float arrays in column-major
 * order, with translation in elements 12 to 14, as transformPoint reads it. Vector helpers read
 * only indices 0 to 2 and return new arrays, while the transform, projection and copy helpers
 * write into an array the caller passes in. No state is shared apart from the LOG_2 constant. Two
 * integer helpers test for and round up to powers of two.
 */
package com.velveria.tftpad.library.scenegraph;

import android.opengl.Matrix;

public final class VectorMath {
  /**
   * Natural log of 2, dividing by which turns Math.log into a base-2 logarithm for nextPowerOfTwo.
   */
  static final double LOG_2 = Math.log(2);

  public static float vectorLength(final float[] v) {
    return Matrix.length(v[0], v[1], v[2]);
  }

  /**
   * Returns null instead of dividing when the length is exactly zero, so callers must check the
   * result.
   */
  public static float[] normalize(final float[] v) {
    float norm = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    if (norm != 0.0f) {
      return new float[] { v[0] / norm, v[1] / norm, v[2] / norm };
    }

    return null;
  }

  /**
   * Right-handed cross product, for example (1,0,0) x (0,1,0) gives (0,0,1).
   */
  public static float[] cross(final float[] v1, final float[] v2) {
    return new float[] {
        (v1[1] * v2[2]) - (v1[2] * v2[1]),
        (v1[2] * v2[0]) - (v1[0] * v2[2]),
        (v1[0] * v2[1]) - (v1[1] * v2[0]) };
  }

  /**
   * Returns m1 times m2 in column-major layout: result[i + 4j] sums m1[i + 4k] * m2[k + 4j] over
   * k, so m2 is applied first when the result transforms a point.
   */
  public static float[] multiplyMatrices(final float[] m1,
      final float[] m2) {
    float[] result = new float[16];

    float m1_m0 = m1[0];
    float m1_m1 = m1[1];
    float m1_m2 = m1[2];
    float m1_m3 = m1[3];
    float m1_m4 = m1[4];
    float m1_m5 = m1[5];
    float m1_m6 = m1[6];
    float m1_m7 = m1[7];
    float m1_m8 = m1[8];
    float m1_m9 = m1[9];
    float m1_m10 = m1[10];
    float m1_m11 = m1[11];
    float m1_m12 = m1[12];
    float m1_m13 = m1[13];
    float m1_m14 = m1[14];
    float m1_m15 = m1[15];
    float m2_m0 = m2[0];
    float m2_m1 = m2[1];
    float m2_m2 = m2[2];
    float m2_m3 = m2[3];
    float m2_m4 = m2[4];
    float m2_m5 = m2[5];
    float m2_m6 = m2[6];
    float m2_m7 = m2[7];
    float m2_m8 = m2[8];
    float m2_m9 = m2[9];
    float m2_m10 = m2[10];
    float m2_m11 = m2[11];
    float m2_m12 = m2[12];
    float m2_m13 = m2[13];
    float m2_m14 = m2[14];
    float m2_m15 = m2[15];

    result[0] = (m1_m0 * m2_m0) + (m1_m4 * m2_m1) + (m1_m8 * m2_m2)
        + (m1_m12 * m2_m3);
    result[1] = (m1_m1 * m2_m0) + (m1_m5 * m2_m1) + (m1_m9 * m2_m2)
        + (m1_m13 * m2_m3);
    result[2] = (m1_m2 * m2_m0) + (m1_m6 * m2_m1) + (m1_m10 * m2_m2)
        + (m1_m14 * m2_m3);
    result[3] = (m2_m0 * m1_m3) + (m2_m1 * m1_m7) + (m1_m11 * m2_m2)
        + (m1_m15 * m2_m3);
    result[4] = (m1_m0 * m2_m4) + (m1_m4 * m2_m5) + (m1_m8 * m2_m6)
        + (m1_m12 * m2_m7);
    result[5] = (m1_m1 * m2_m4) + (m1_m5 * m2_m5) + (m1_m9 * m2_m6)
        + (m1_m13 * m2_m7);
    result[6] = (m1_m2 * m2_m4) + (m1_m6 * m2_m5) + (m1_m10 * m2_m6)
        + (m1_m14 * m2_m7);
    result[7] = (m1_m3 * m2_m4) + (m1_m7 * m2_m5) + (m1_m11 * m2_m6)
        + (m1_m15 * m2_m7);
    result[8] = (m1_m0 * m2_m8) + (m1_m4 * m2_m9) + (m1_m8 * m2_m10)
        + (m1_m12 * m2_m11);
    result[9] = (m1_m1 * m2_m8) + (m1_m5 * m2_m9) + (m1_m9 * m2_m10)
        + (m1_m13 * m2_m11);
    result[10] = (m1_m2 * m2_m8) + (m1_m6 * m2_m9) + (m1_m10 * m2_m10)
        + (m1_m14 * m2_m11);
    result[11] = (m1_m3 * m2_m8) + (m1_m7 * m2_m9) + (m1_m11 * m2_m10)
        + (m1_m15 * m2_m11);
    result[12] = (m1_m0 * m2_m12) + (m1_m4 * m2_m13) + (m1_m8 * m2_m14)
        + (m1_m12 * m2_m15);
    result[13] = (m1_m1 * m2_m12) + (m1_m5 * m2_m13) + (m1_m9 * m2_m14)
        + (m1_m13 * m2_m15);
    result[14] = (m1_m2 * m2_m12) + (m1_m6 * m2_m13) + (m1_m10 * m2_m14)
        + (m1_m14 * m2_m15);
    result[15] = (m1_m3 * m2_m12) + (m1_m7 * m2_m13) + (m1_m11 * m2_m14)
        + (m1_m15 * m2_m15);

    return result;
  }

  public static float[] add(final float[] v1, final float[] v2) {
    return new float[] { v1[0] + v2[0], v1[1] + v2[1], v1[2] + v2[2] };
  }

  public static float[] scale(final float[] v, final float scalar) {
    return new float[] { v[0] * scalar, v[1] * scalar, v[2] * scalar };
  }

  public static float[] subtract(final float[] v1,
      final float[] v2) {
    return new float[] { v1[0] - v2[0], v1[1] - v2[1], v1[2] - v2[2] };
  }

  public static float dot(final float[] v1, final float[] v2) {
    return (v1[0] * v2[0]) + (v1[1] * v2[1]) + (v1[2] * v2[2]);
  }

  /**
   * Source holds a 3x3 block as nine packed floats, three per column; they land in the upper-left
   * 3x3 of target, leaving elements 3, 7, 11 and 12 to 15 unchanged.
   */
  public static void copyRotation(final float[] target,
      final float[] source) {
    target[0] = source[0];
    target[1] = source[1];
    target[2] = source[2];
    target[4] = source[3];
    target[5] = source[4];
    target[6] = source[5];
    target[8] = source[6];
    target[9] = source[7];
    target[10] = source[8];
  }

  /**
   * Applies only the upper-left 3x3, so translation is ignored. result[0] is written before
   * result[1] reads vector[0], so result must be a different array from vector.
   */
  public static void transformVector(final float[] result,
      final float[] vector, final float[] matrix) {
    result[0] = (vector[0] * matrix[0]) + (vector[1] * matrix[4]) + (vector[2]
        * matrix[8]);
    result[1] = (vector[0] * matrix[1]) + (vector[1] * matrix[5]) + (vector[2]
        * matrix[9]);
    result[2] = (vector[0] * matrix[2]) + (vector[1] * matrix[6]) + (vector[2]
        * matrix[10]);
  }

  /**
   * Like transformVector but adds the translation column, treating the point as having w = 1;
   * result must again be a separate array from vector.
   */
  public static void transformPoint(final float[] result,
      final float[] vector, final float[] matrix) {
    result[0] = (vector[0] * matrix[0]) + (vector[1] * matrix[4])
        + (vector[2] * matrix[8])
        + matrix[12];
    result[1] = (vector[0] * matrix[1]) + (vector[1] * matrix[5])
        + (vector[2] * matrix[9])
        + matrix[13];
    result[2] = (vector[0] * matrix[2]) + (vector[1] * matrix[6])
        + (vector[2] * matrix[10])
        + matrix[14];
  }

  /**
   * A power of two has one set bit, so clearing its lowest bit leaves zero: 8 gives 7 & 8 = 0,
   * true; 6 gives 5 & 6 = 4, false. Zero and negatives are rejected first.
   */
  public static boolean isPowerOfTwo(final int value) {
    return (value > 0) && (((value - 1) & value) == 0);
  }

  /**
   * Each row array holds four consecutive matrix entries, one column in this layout, copied to
   * double so the sums and the divide run in double precision.
   */
  public static void projectPoint(final float[] result,
      final float[] vector, final float[] matrix) {
    final double pX = vector[0];
    final double pY = vector[1];
    final double pZ = vector[2];

    final double[] row = new double[4];
    row[0] = matrix[0];
    row[1] = matrix[1];
    row[2] = matrix[2];
    row[3] = matrix[3];

    final double[] row2 = new double[4];
    row2[0] = matrix[4];
    row2[1] = matrix[5];
    row2[2] = matrix[6];
    row2[3] = matrix[7];

    final double[] row3 = new double[4];
    row3[0] = matrix[8];
    row3[1] = matrix[9];
    row3[2] = matrix[10];
    row3[3] = matrix[11];

    final double[] row4 = new double[4];
    row4[0] = matrix[12];
    row4[1] = matrix[13];
    row4[2] = matrix[14];
    row4[3] = matrix[15];

    // Homogeneous w of the transformed point; when it is zero the double division gives infinity
    // or NaN rather than throwing.
    final double base = (pX * row[3]) + (pY * row2[3]) + (pZ * row3[3])
        + row4[3];

    result[0] = (float) (((pX * row[0]) + (pY * row2[0]) + (pZ * row3[0])
        + row4[0]) / base);
    result[1] = (float) (((pX * row[1]) + (pY * row2[1]) + (pZ * row3[1])
        + row4[1]) / base);
    result[2] = (float) (((pX * row[2]) + (pY * row2[2]) + (pZ * row3[2])
        + row4[2]) / base);
  }

  /**
   * Rounds up to 2^ceil(log2 n): 5 gives ceil(2.32) = 3, so 8; 1 gives 1. For n of zero or less,
   * the logarithm is -infinity or NaN and the result is 0.
   */
  public static long nextPowerOfTwo(int n) {
    return Math.round(Math.pow(2, Math.ceil(Math.log(n) / LOG_2)));
  }

  /**
   * Cofactor expansion of the upper-left 3x3 block, elements 0 to 2, 4 to 6 and 8 to 10, ignoring
   * translation; the identity matrix yields 1.
   */
  public static float determinant(float[] m) {
    float computed = m[0] * ((m[5] * m[10]) - (m[9] * m[6]))
        - m[1]
        * ((m[10] * m[4]) - (m[6] * m[8])) + ((m[4] * m[9]) - (m[8] * m[5]))
        * m[2];

    return computed;
  }
}
