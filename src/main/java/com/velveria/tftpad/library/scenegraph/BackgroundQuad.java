/*
 * Clears the frame either with a flat clear colour or with a gradient quad drawn over the whole
 * viewport. The constructor picks the mode: the quad is used only when asked for and the colour is
 * opaque, in which case the colour is copied and the vertex, colour and index buffers are built
 * once. Otherwise the given array itself is kept and later passed to glClearColor. draw then
 * either renders the quad with depth testing and lighting off, or clears and sets the clear
 * colour.
 */
package com.velveria.tftpad.library.scenegraph;

import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

public final class BackgroundQuad {
    boolean useQuad = false;
    private FloatBuffer vertexBuffer = null;
    private FloatBuffer colorBuffer = null;
    private ShortBuffer indexBuffer = null;
    float[] clearColor;

    public BackgroundQuad(boolean quad, float[] color) {
        if (color != null) {
            if (color.length == 4) {
                // An alpha below 1, such as 0.5, falls back to the flat clear even when quad is
                // true.
                if (quad && color[3] == 1) {
                    if (clearColor == null) {
                        clearColor = new float[4];
                    }
                    System.arraycopy(color, 0, clearColor, 0, 4);
                    useQuad = true;
                    buildBuffers();
                } else {
                    clearColor = color;
                }
            }
        }
    }

    // Screen-filling quad: the top corners take the clear colour, the bottom corners brightened shades of it.
    final void buildBuffers() {
        float MIN_DIFF_ = 0.1F;
        float ADD_L_ = 200.0F;
        float ADD_H_ = 100.0F;
        float[] clrH_ = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
        float[] clrL_ = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
        float[] v0 = new float[]{1.0F, 1.0F, 1.0F};
        float[] v1 = new float[]{-1.0F, 1.0F, 1.0F};
        float[] v2 = new float[]{-1.0F, -1.0F, 1.0F};
        float[] v3 = new float[]{1.0F, -1.0F, 1.0F};

        int i;
        float c;
        for (i = 0; i < 3; ++i) {
            c = this.clearColor[i];
            // a zero channel gets a small base so it can still be brightened
            if (c == 0.0F) {
                c = MIN_DIFF_;
            }

            // Example: c 0.4 gives clrH_ 0.8 and clrL_ 1.2, clamped to 1.0; a zero channel becomes
            // 0.1, giving 0.2 and 0.3. Alpha in both stays 1.
            clrH_[i] = c + ADD_H_ * c / 100.0F;
            if (clrH_[i] > 1.0F) {
                clrH_[i] = 1.0F;
            }

            clrL_[i] = c + ADD_L_ * c / 100.0F;
            if (clrL_[i] > 1.0F) {
                clrL_[i] = 1.0F;
            }
        }

        float[] mv = new float[]{v0[0], v0[1], v0[2], v1[0], v1[1], v1[2], v2[0], v2[1], v2[2], v3[0], v3[1], v3[2]};
        // GL pointer calls read direct buffers in native byte order; 12 floats at 4 bytes each
        // make 48 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(mv.length * 32 / 8);
        vbb.order(ByteOrder.nativeOrder());
        this.vertexBuffer = vbb.asFloatBuffer();
        this.vertexBuffer.put(mv);
        this.vertexBuffer.position(0);
        // Colours follow vertex order: v0 and v1 at the top keep the clear colour, v2 at bottom
        // left takes clrH_ and v3 at bottom right takes the brighter clrL_.
        float[] mc = new float[]{this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3], this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3], clrH_[0], clrH_[1], clrH_[2], clrH_[3], clrL_[0], clrL_[1], clrL_[2], clrL_[3]};
        ByteBuffer cbb = ByteBuffer.allocateDirect(mc.length * 32 / 8);
        cbb.order(ByteOrder.nativeOrder());
        this.colorBuffer = cbb.asFloatBuffer();
        this.colorBuffer.put(mc);
        this.colorBuffer.position(0);
        short[] mi = new short[6];
        i = 0;
        // Two triangles, 0-1-3 and 1-2-3, share the diagonal from v1 to v3 and cover the square.
        mi[i++] = 0;
        mi[i++] = 1;
        mi[i++] = 3;
        mi[i++] = 1;
        mi[i++] = 2;
        mi[i] = 3;
        ByteBuffer ibb = ByteBuffer.allocateDirect(mi.length * 16 / 8);
        ibb.order(ByteOrder.nativeOrder());
        this.indexBuffer = ibb.asShortBuffer();
        this.indexBuffer.put(mi);
        this.indexBuffer.position(0);
    }

    public final void draw(GL11 gl) {
        if (this.useQuad) {
            gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            gl.glDisable(GL11.GL_DEPTH_TEST);
            gl.glDisable(GL11.GL_LIGHTING);
            gl.glLoadIdentity();
            // The projection matrix is pushed so the -1..1 orthographic view does not lose the
            // scene's projection; glPopMatrix restores it, and the matrix mode is left as
            // GL_PROJECTION on return.
            gl.glMatrixMode(GL11.GL_PROJECTION);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            GLU.gluOrtho2D(gl, -1.0F, 1.0F, -1.0F, 1.0F);
            gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
            gl.glVertexPointer(3, GL11.GL_FLOAT, 0, this.vertexBuffer);
            gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
            gl.glColorPointer(4, GL11.GL_FLOAT, 0, this.colorBuffer);
            gl.glDrawElements(GL11.GL_TRIANGLES, 6, GL11.GL_UNSIGNED_SHORT, this.indexBuffer);
            gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
            // Depth testing and lighting are switched back on whatever their state was before
            // draw.
            gl.glEnable(GL11.GL_DEPTH_TEST);
            gl.glEnable(GL11.GL_LIGHTING);
            gl.glPopMatrix();
        } else {
            gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            gl.glClearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
        }
    }
}
