/*
 * Base for GLSurfaceView renderers of a scene tree. It keeps the render settings, the tree taken
 * from the scene node, a background quad chosen at construction, and touch, zoom, culling and
 * display state for subclasses. Input hooks are empty defaults; onScale returns true and onTap
 * false unless overridden, and processTap forwards to onTap at (0, 0).
 */
package com.velveria.tftpad.library.scenegraph;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.velveria.tftpad.library.collada.SceneNode;
import com.velveria.tftpad.library.settings.RenderSettings;

public abstract class SceneRenderer
  implements GLSurfaceView.Renderer
{
  protected static final float[] DEFAULT_CLEAR_COLOR = new float[] {0.1F, 0.18F, 0.54F, 1.0F};
  protected static final float[] TRANSPARENT_CLEAR_COLOR = new float[] {0.0F, 0.0F, 0.0F, 0.0F};
  protected final RenderSettings settings;
  protected RenderModel scene;
  protected GLSurfaceView surfaceView;
  protected BackgroundQuad background;
  protected float touchX;
  protected float touchY;
  protected float zoomScale;
  protected float lastDistance;
  protected int pointerCount;
  protected boolean cullBackFaces;
  protected boolean cullingApplied;
  protected int displayMode;

  /**
   * settings.useAlphaChannel selects a transparent background. A four-element settings.clearColor
   * then replaces the default quad.
   */
  protected SceneRenderer(GLSurfaceView surfaceView, SceneNode sceneNode, RenderSettings settings) {
    this.displayMode = 0;
    this.settings = settings;
    this.surfaceView = null;
    this.scene = null;
    this.scene = null;
    this.background = null;
    this.touchX = 0.0F;
    this.touchY = 0.0F;
    this.zoomScale = 0.0F;
    // -1 is also the value onTouchStart and resetDrag restore.
    this.lastDistance = -1.0F;
    this.pointerCount = 1;
    this.cullBackFaces = false;
    this.cullingApplied = false;
    if(this.settings != null) {
      this.createBackground(this.settings.useAlphaChannel);
      // A four-element clearColor replaces the background that createBackground just made. On a
      // transparent surface, an alpha of exactly 1 is set to 0 inside the settings array itself,
      // so {0.2, 0.2, 0.2, 1} becomes {0.2, 0.2, 0.2, 0}.
      if(this.settings.clearColor != null) {
        float[] clearColor = this.settings.clearColor == null ? DEFAULT_CLEAR_COLOR : this.settings.clearColor;
        if(clearColor != null && clearColor.length == 4) {
          if(this.hasTransparentBackground()) {
            if(clearColor[3] == 1.0F) {
              clearColor[3] = 0.0F;
            }

            this.background = new BackgroundQuad(false, clearColor);
          } else {
            this.background = new BackgroundQuad(true, clearColor);
          }
        }
      }
    } else {
      // Without settings the opaque default color is used.
      this.createBackground(false);
    }

    this.surfaceView = surfaceView;
    if(sceneNode != null) {
      // Only the tree from getTree is kept; the scene node itself is not stored.
      this.scene = sceneNode.getTree();
    }

  }

  /**
   * The first BackgroundQuad argument is true for the opaque default color and false for the
   * transparent one.
   */
  private void createBackground(boolean transparent) {
    if(transparent) {
      this.background = new BackgroundQuad(false, TRANSPARENT_CLEAR_COLOR);
    } else {
      this.background = new BackgroundQuad(true, DEFAULT_CLEAR_COLOR);
    }

  }

  protected void onTouchMove(float x, float y) {}

  public final void setDisplayMode(int displayMode) {
    this.displayMode = displayMode;
  }

  public final void setSurfaceView(GLSurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }

  protected void onTouchEvent(MotionEvent event) {}

  protected final void setCullBackFaces(boolean cullBackFaces) {
    this.cullBackFaces = cullBackFaces;
  }

  public final boolean hasTransparentBackground() {
    // False whenever there are no settings.
    return this.settings != null?this.settings.useAlphaChannel:false;
  }

  protected boolean onScale(float scale, float focusX, float focusY) {
    return true;
  }

  public final void processTap() {
    this.onTap(0.0F, 0.0F);
  }

  protected void onTouchDown(float x, float y) {}

  protected void onTouchStart(MotionEvent event) {
    this.lastDistance = -1.0F;
  }

  public final void resetDrag() {
    this.lastDistance = -1.0F;
  }

  protected void onTouchUp(float x, float y) {}

  protected boolean onTap(float x, float y) {
    return false;
  }
}
