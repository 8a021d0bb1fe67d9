/*
 * Tracks an axis-aligned box that grows to cover each point passed to extend, and can hand back
 * its eight corners. min and max stay null until the first point, which becomes both bounds; only
 * the first three values of a point are read.
 */
package com.velveria.tftpad.library.scenegraph;

import java.util.List;

public final class BoundingBox {
    public float[] max = null;
    public float[] min = null;

    public final void extend(float[] point) {
        int i;
        if (this.min == null && this.max == null) {
            this.min = new float[3];
            this.max = new float[3];
            System.arraycopy(point, 0, this.min, 0, 3);
            System.arraycopy(point, 0, this.max, 0, 3);
        } else {
            for (i = 0; i < 3; ++i) {
                // Since min never exceeds max, a value below min cannot also be above max, so one
                // else-if per axis is enough.
                if (this.min[i] > point[i]) {
                    this.min[i] = point[i];
                } else if (this.max[i] < point[i]) {
                    this.max[i] = point[i];
                }
            }
        }
    }

    // Adds the eight corners of the box; false while the box is still empty.
    public final boolean addCorners(List corners) {
        boolean bSuccess = false;
        if (this.min != null && this.max != null) {
            bSuccess = true;
            boolean[] iC = new boolean[3];
            // k, j and i choose max over min for x, y and z, so corner k*4+j*2+i runs from min
            // first to max last, each a new array.
            for (int k = 0; k < 2; ++k) {
                iC[0] = k != 0;
                for (int j = 0; j < 2; ++j) {
                    iC[1] = j != 0;
                    for (int i = 0; i < 2; ++i) {
                        iC[2] = i != 0;
                        float[] poi = new float[3];
                        for (int dim = 0; dim < 3; ++dim) {
                            if (iC[dim]) {
                                poi[dim] = this.max[dim];
                            } else {
                                poi[dim] = this.min[dim];
                            }
                        }
                        corners.add(poi);
                    }
                }
            }
        }
        return bSuccess;
    }
}
