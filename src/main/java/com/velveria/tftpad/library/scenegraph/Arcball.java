/*
 * Keeps a rotation as a quaternion (x, y, z, w) for arcball-style dragging. 2D points are lifted
 * onto a surface of radius 0.45 that is a sphere near the center and a hyperbolic sheet further
 * out, and the turn between two lifted points becomes a unit quaternion. setPoint stores the last
 * point and resets the rotation to identity on a first touch. setFromMatrix loads the rotation
 * from a 4x4 matrix, and toMatrix turns it back into a 3x3 array.
 */
package com.velveria.tftpad.library.scenegraph;

import android.opengl.Matrix;

public final class Arcball {
   public Arcball() {
      rotation = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
      startRotation = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
      center = new float[2];
      // Besides storing (0, 0), this sets rotation to the identity quaternion (0, 0, 0, 1),
      // replacing the all-zero placeholder.
      setPoint(0.0f, 0.0f, true);
   }

   // Sphere of radius 0.45 near the center, hyperbolic sheet further out
   private static float projectToSphere(float x, float y) {
      float distance, t;
      distance = (float) Math.sqrt((x * x) + (y * y));
      // The switch point is 0.45/sqrt(2), and 0.10125 is 0.45*0.45/2, so both branches give about
      // 0.318 there and the surface has no step at the seam.
      if (distance < 0.31819806f)
         t = (float) Math.sqrt((0.45f * 0.45f) - distance * distance);
      else {
         t = 0.10125f / distance;
         return t;
      }
      return t;
   }

   static void quaternionBetween(float[] out, float ax, float ay, float bx, float by) {
      // Equal points mean no drag, so the result is the identity quaternion and the sphere
      // projection is skipped.
      if (ax == bx && ay == by) {
         out[0] = out[1] = out[2] = 0.0f;
         out[3] = 1.0f;
         return;
      }
      float[] aVec = new float[] { ax, ay, projectToSphere(ax, ay) };
      float[] bVec = new float[] { bx, by, projectToSphere(bx, by) };
      // Despite its name, this holds the cross product b x a, which is the rotation axis.
      float[] dotProduct = { bVec[1] * aVec[2] - bVec[2] * aVec[1], bVec[2] * aVec[0] - bVec[0] * aVec[2],
            bVec[0] * aVec[1] - bVec[1] * aVec[0] };
      float[] differenceVec = new float[] { aVec[0] - bVec[0], aVec[1] - bVec[1], aVec[2] - bVec[2] };

      // The chord length divided by the diameter 0.9 is sin of half the turn angle. Clamping keeps
      // asin defined when the hyperbolic sheet pushes the chord past the diameter.
      float theta = (float) Math.sqrt((differenceVec[0] * differenceVec[0]) + (differenceVec[1] * differenceVec[1])
            + (differenceVec[2] * differenceVec[2]));
      float t = 2.0f * 0.45f;
      theta = theta / t;
      if (theta > 1.0f)
         theta = 1.0f;
      else if (theta < -1.0f)
         theta = -1.0f;
      float dotprodMagnitude = (float) Math.sqrt((dotProduct[0] * dotProduct[0]) + (dotProduct[1] * dotProduct[1])
            + (dotProduct[2] * dotProduct[2]));
      if (dotprodMagnitude == 0.0f)
         dotprodMagnitude = 1e-12f;
      out[0] = dotProduct[0] / dotprodMagnitude;
      out[1] = dotProduct[1] / dotprodMagnitude;
      out[2] = dotProduct[2] / dotprodMagnitude;
      // asin gives the half angle, so the quaternion is axis*sin(half), w = cos(half).
      double dtmp = Math.asin(theta);
      float tmpx = (float) Math.sin(dtmp);
      out[0] *= tmpx;
      out[1] *= tmpx;
      out[2] *= tmpx;
      out[3] = (float) Math.cos(dtmp);
   }

   public final void setPoint(float px, float py, boolean first) {
      // The rotation is reset on a first touch or when the stored point is still the origin.
      // Otherwise it is left as it is.
      if (first || ((lastX == 0.0f) && (lastY == 0.0f))) {
         quaternionBetween(rotation, 0.0f, 0.0f, 0.0f, 0.0f);
      }
      lastX = px;
      lastY = py;
   }

   public final void setFromMatrix(float[] m) {
      float[] mTrans = new float[16];
      // The input is transposed before the standard trace-based conversion. With the identity
      // matrix, tr = 3 and s = 2, so w = 1 and x = y = z = 0.
      Matrix.transposeM(mTrans, 0, m, 0);
      float tr = mTrans[0] + mTrans[5] + mTrans[10];
      if (tr > 0) {
         float s = (float) Math.sqrt(tr + 1.0f);
         rotation[3] = s * 0.5f;
         s = 0.5f / s;
         rotation[0] = (mTrans[6] - mTrans[9]) * s;
         rotation[1] = (mTrans[8] - mTrans[2]) * s;
         rotation[2] = (mTrans[1] - mTrans[4]) * s;
      }
      else {
         // A trace of zero or less would make w tiny, so the largest diagonal entry i is chosen
         // and j, k follow it cyclically.
         int i = mTrans[5] > mTrans[0] ? 1 : 0;
         i = mTrans[10] > mTrans[i * 4 + i] ? 2 : i;
         int j = new int[] { 1, 2, 0 }[i];
         int k = new int[] { 1, 2, 0 }[j];
         float s = (float) Math.sqrt(mTrans[i * 4 + i] - (mTrans[j * 4 + j] + mTrans[k * 4 + k]) + 1.0f);
         rotation[i] = s * 0.5f;

         // The zero check avoids an infinite scale for a degenerate matrix.
         if (s != 0.0f)
            s = 0.5f / s;

         rotation[3] = (mTrans[j * 4 + k] - mTrans[k * 4 + j]) * s;
         rotation[j] = (mTrans[i * 4 + j] + mTrans[j * 4 + i]) * s;
         rotation[k] = (mTrans[i * 4 + k] + mTrans[k * 4 + i]) * s;
      }
   }

   /**
    * Returns a new row-major 3x3 array read straight from rotation, so the identity quaternion
    * yields the identity matrix.
    */
   public final float[] toMatrix() {
      float[] q = rotation;
      float[] xxxyyyzzz = new float[9];
      xxxyyyzzz[0] = q[0] * q[0];
      xxxyyyzzz[1] = q[1] * q[1];
      xxxyyyzzz[2] = q[2] * q[2];
      xxxyyyzzz[3] = q[2] * q[3];
      xxxyyyzzz[4] = q[0] * q[1];
      xxxyyyzzz[5] = q[1] * q[2];
      xxxyyyzzz[6] = q[1] * q[3];
      xxxyyyzzz[7] = q[2] * q[0];
      xxxyyyzzz[8] = q[3] * q[0];

      float[] result = new float[9];
      result[0] = 1.0f - 2.0f * (xxxyyyzzz[1] + xxxyyyzzz[2]);
      result[1] = 2.0f * (xxxyyyzzz[4] - xxxyyyzzz[3]);
      result[2] = 2.0f * (xxxyyyzzz[7] + xxxyyyzzz[6]);
      result[3] = 2.0f * (xxxyyyzzz[4] + xxxyyyzzz[3]);
      result[4] = 1.0f - 2.0f * (xxxyyyzzz[2] + xxxyyyzzz[0]);
      result[5] = 2.0f * (xxxyyyzzz[5] - xxxyyyzzz[8]);
      result[6] = 2.0f * (xxxyyyzzz[7] - xxxyyyzzz[6]);
      result[7] = 2.0f * (xxxyyyzzz[5] + xxxyyyzzz[8]);
      result[8] = 1.0f - 2.0f * (xxxyyyzzz[0] + xxxyyyzzz[1]);
      return result;
   }

   float lastX;
   float lastY;
   float[] rotation;
   float[] startRotation;
   public float[] center;
}
