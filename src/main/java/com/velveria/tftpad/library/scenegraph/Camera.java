package com.velveria.tftpad.library.scenegraph;

import android.opengl.Matrix;

import com.velveria.tftpad.library.collada.NodeTransforms;
import com.velveria.tftpad.library.collada.Transform;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/**
 * Camera encapsulates the navigation state of a 3D viewer: a view matrix
 * (column major), field of view (in degrees), frustum parameters (near, far),
 * orthographic viewport sizes, a flag indicating if the camera is perspective
 * or orthographic, and the Arcball that controls the camera rotation.
 */
public final class Camera {

  private boolean perspective = true;
  private final float zoomFactor = 4.0f;
  private Arcball viewport;

  /** The view matrix (column major order). */
  private float[] viewMatrix;

  /** The current projection matrix (column major order). */
  private float[] projectionMatrix;

  private float farPlane;
  private float nearPlane;
  private float orthoWidth;
  private float orthoHeight;

  private float fieldOfView;

  private static final float[] presetIsometric = {
    -1, -1, -1, 0, 0, 1
  };
  private static final float[] presetLeft = {
    -1, 0, 0, 0, 0, 1
  };
  private static final float[] presetRight = {
    1, 0, 0, 0, 0, 1
  };
  private static final float[] presetBack = {
    0, 0, -1, -1, 0, 0
  };
  private static final float[] presetFront = {
    0, 0, 1, 1, 0, 0
  };
  private static final float[] presetTop = {
    0, 1, 0, 0, 0, 1
  };
  private static final float[] presetBottom = {
    0, -1, 0, 0, 0, 1
  };

  /** Default constructor. */
  public Camera() {
    viewport = new Arcball();
    viewMatrix = new float[16];
    projectionMatrix = new float[16];
    // Placeholder planes until computeClipPlanes runs; fieldOfView is in degrees.
    farPlane = 0;
    nearPlane = 1;
    orthoWidth = 0;
    orthoHeight = 0;
    fieldOfView = 35;

    // Start with an identity view matrix
    Matrix.setIdentityM(viewMatrix, 0);
  }

  /** Copy constructor; the incoming camera must not be null. */
  public Camera(final Camera other) {
    copyState(other);
  }

  /**
   * Copy the parameters of the source camera, which must not be null.
   */
  public final void copyFrom(final Camera other) {
    copyState(other);
  }

  /**
   * Set the camera (view matrix) to look at the center of the given model
   * from a point offset along the X axis and above the model.
   */
  public final void lookAt(final RenderModel model) {

    // Nothing to do if model is null.
    if (model == null) {
      return;
    }

    final float[] eye = new float[3];
    final float[] center = model.center;
    // Diameter of the model; zero means nothing to frame.
    final float dim = model.radius * 2.0f;

    // Without a center or a size, fall back to the identity view matrix.
    if ((center == null) || (dim == 0.0f)) {
      Matrix.setIdentityM(viewMatrix, 0);
    } // model radius is large enough to see
    else {

      // Place the eye 1.5 diameters along X, raised by parts of the bounding box size
      eye[0] = center[0] + dim * 1.5f;
      // bounds must be set whenever center is set and the radius is non-zero. For example, center
      // at the origin, radius 1 and a 2x2x2 box give eye (3, 0.6, 1.4).
      final float[] boundingBoxSize = VectorMath.subtract(model.bounds.max, model.bounds.min);
      eye[1] = center[1] + 0.3f * boundingBoxSize[1];
      eye[2] = center[2] + 0.7f * boundingBoxSize[2];
      final float[] up = {0f, 0f, 1.0f};

      // Z is up, so the model is viewed from the side rather than from above.
      Matrix.setLookAtM(viewMatrix, 0, eye[0], eye[1], eye[2], center[0],
          center[1], center[2], up[0], up[1], up[2]);
    }

    // Set the arcball with the adjusted camera matrix so we can
    // do interactive rotations.
    viewport.setFromMatrix(viewMatrix);
  }

  /**
   * Pan in the XY plane (that is, perpendicular to the line of sight) according
   * to the given mouse delta (difference from last pan point).
   */
  public final void pan(final RenderModel model, final float tx, final float ty) {
    float scaleFactor = 1.0f;

    // Scale the mouse delta to world units at the model. Orthographic uses the smaller window
    // extent over half the smaller viewport side. For example, ortho 10x5 on 800x600 gives 5/300 ≈
    // 0.0167.
    if (this.perspective) {
      final float distFromCenter = computeDistanceScale(model);
      scaleFactor = Math.abs(distFromCenter);
    } else // ORTHOGRAPHIC
    {
      float az = 1.0f;
      final float w = viewport.lastX;
      final float h = viewport.lastY;
      if (w > h) {
        az = h / 2.0f;
      } else {
        az = w / 2.0f;
      }

      if (this.orthoWidth >= this.orthoHeight) {
        scaleFactor = this.orthoHeight / az;
      } else {
        scaleFactor = this.orthoWidth / az;
      }
    }

    float x = scaleFactor * (tx);
    float y = scaleFactor * (ty);

    // Get the up and across axes from the current camera transform.
    float[] l_viewMatrixInverse = new float[16];
    Matrix.setIdentityM(l_viewMatrixInverse, 0);
    Matrix.invertM(l_viewMatrixInverse, 0, viewMatrix, 0);

    float[] m = l_viewMatrixInverse;
    // Columns 0 and 1 of the inverse view matrix are the camera X and Y axes in world space.
    float[] cameraX = new float[]{m[0], m[1], m[2]};
    float[] cameraY = new float[]{m[4], m[5], m[6]};

    float[] vX = VectorMath.scale(cameraX, x);
    float[] vY = VectorMath.scale(cameraY, y);
    float[] v = VectorMath.add(vX, vY);

    // translateM post-multiplies, so the world-space offset v moves the scene under the camera.
    Matrix.translateM(viewMatrix, 0, v[0], v[1], v[2]);
  }

  /**
   * Rotate by delta angle around axis from center. Center is specified in model
   * coordinates (it should be in the same coordinates as the model's center).
   */
  public final void rotateAroundAxis(final RenderModel model, final float angle, final float[] axis) {
    final float[] center = model.center;
    if (center == null) {
      return;
    }

    float[] destMatrix = new float[16];
    System.arraycopy(viewMatrix, 0, destMatrix, 0, 16);
    float[] lhsMatrix = new float[16];
    Matrix.setIdentityM(lhsMatrix, 0);
    float[] rhsMatrix = new float[16];
    Matrix.setIdentityM(rhsMatrix, 0);
    // Builds view × T(center) × R × T(-center), rotating about the model center rather than the
    // origin. The angle is in degrees, and axis needs at least three entries.
    Matrix.rotateM(rhsMatrix, 0, angle, axis[0], axis[1], axis[2]);
    Matrix.translateM(destMatrix, 0, center[0], center[1], center[2]);
    Matrix.multiplyMM(lhsMatrix, 0, destMatrix, 0, rhsMatrix, 0);
    Matrix.translateM(lhsMatrix, 0, -center[0], -center[1], -center[2]);
    System.arraycopy(lhsMatrix, 0, viewMatrix, 0, 16);

    viewport.setFromMatrix(viewMatrix);
  }

  /**
   * Apply the camera projection to the view frustum.
   *
   * @param gl
   */
  public final void applyProjection(final GL11 gl) {
    gl.glMatrixMode(GL11.GL_PROJECTION);
    gl.glLoadIdentity();

    final float w = viewport.lastX;
    final float h = viewport.lastY;
    float aspectRatio = 1.0f;
    // A zero height would divide by zero, so the aspect ratio falls back to 1.
    if (h != 0.0f) {
      aspectRatio = w / h;
    }

    final float z0 = this.nearPlane;
    final float z1 = this.farPlane;

    if (this.perspective) {
      // z0Width is the vertical half-extent at the near plane, so fieldOfView acts as the vertical
      // angle. The horizontal half-extent is that value times the aspect ratio. For example, near
      // 1, fov 35 and aspect 1.5 give 0.315 and 0.473.
      final float z0Width = z0 * (float) Math.tan(Math.toRadians(fieldOfView / 2.0f));
      final float z0Height = z0Width * aspectRatio;

      // Set up the frustum from the near and far planes.
      gl.glFrustumf(-z0Height, z0Height, -z0Width, z0Width, z0, z1);
    } else // ORTHOGRAPHIC
    {
      // Keep the configured extent on the longer screen side and derive the other from the aspect
      // ratio.
      float orthoWidth0 = this.orthoWidth;
      float orthoHeight0 = this.orthoHeight;
      if (w > h) {
        orthoHeight0 = orthoWidth0 / aspectRatio;
      } else {
        orthoWidth0 = orthoHeight0 * aspectRatio;
      }

      // Set up the orthogonal frustum.
      gl.glOrthof(-orthoWidth0, orthoWidth0, -orthoHeight0, orthoHeight0, z0, z1);
    }

    // Read back the matrix that GL built. zoomAtPoint and projectToScreen use this copy, so
    // applyProjection must run before them.
    gl.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
  }

  /**
   * On resize, adjust the viewport, orthographic window and clip planes.
   *
   * @param gl
   */
  public final void resize(final GL11 gl, final int w, final int h, final boolean isNavigating, final RenderModel model) {
    // The arcball's lastX/lastY hold the viewport size used by every projection and scale
    // computation, so it is stored before the clip planes and ortho size are recomputed.
    viewport.setPoint(w, h, isNavigating);

    // Use the whole surface as the viewport.
    gl.glViewport(0, 0, w, h);

    // If we're switching between landscape and portrait, swap the ortho w/h
    if (!perspective) {

      // Keep the larger ortho extent on the longer screen side when the orientation changes.
      if (w > h) {
        if (orthoHeight > orthoWidth) {
          float t = orthoHeight;
          orthoHeight = orthoWidth;
          orthoWidth = t;
        }
      } else {
        if (orthoWidth > orthoHeight) {
          float t = orthoHeight;
          orthoHeight = orthoWidth;
          orthoWidth = t;
        }
      }
    }

    // Recompute the near and far clip planes for the model
    computeClipPlanes(model);

    // Update the ortho width/height
    updateOrthoSize(model);
  }

  /**
   * Load the view matrix as the current model view. Also set the current
   * light position.
   *
   * @param gl
   */
  public final void applyModelView(final GL11 gl, final float[] lightPosition) {
    gl.glMatrixMode(GL11.GL_MODELVIEW);
    gl.glLoadIdentity();
    gl.glMultMatrixf(viewMatrix, 0);

    if (lightPosition != null) {
      // Set after the modelview is loaded so the light position is transformed by the view matrix.
      gl.glLightfv(GL11.GL_LIGHT0, GL11.GL_POSITION, lightPosition, 0);
    }
  }

  /**
   * Zoom along the ray through the given screen point by the given number of
   * clicks. Return true if the camera has changed.
   */
  public final boolean zoomAtPoint(final RenderModel model, final float x, final float y, final float clicks) {

    if (model == null) {
      return false;
    }

    // Compute the ray cast from the screen point
    float[] p0 = new float[]{0.0f, 0.0f, 0.0f}; // point on ray at the near plane
    float[] d0 = new float[]{0.0f, 0.0f, 0.0f}; // point on ray at the far plane
    float[] p1 = new float[]{0.0f, 0.0f, 0.0f}; // clip start
    float[] p2 = new float[]{0.0f, 0.0f, 0.0f}; // clip end
    float w = viewport.lastX;
    float h = viewport.lastY;
    // Pixel to normalized device coordinates, with Y flipped because screen Y grows downwards. For
    // example, with width 800, x = 400 gives 0 and x = 0 gives -1.
    float sx = x / (w * 0.5f) - 1.0f;
    float sy = -(y / (h * 0.5f) - 1.0f);
    p1[0] = sx;
    p1[1] = sy;
    p1[2] = 0;
    p2[0] = sx;
    p2[1] = sy;
    p2[2] = 1;
    // Relies on projectionMatrix as last read back by applyProjection.
    float[] viewProjection = VectorMath.multiplyMatrices(projectionMatrix, viewMatrix);
    float[] sceneToCamera = new float[16];
    Matrix.invertM(sceneToCamera, 0, viewProjection, 0);

    VectorMath.projectPoint(p0, p1, sceneToCamera);
    VectorMath.projectPoint(d0, p2, sceneToCamera);

    // Find the world-space camera axes from rays through the screen center
    float[] xyPlanePoint = new float[]{0.0f, 0.0f, 0.0f};
    float[] xyPlaneUp = new float[]{0.0f, 0.0f, 0.0f};
    float[] sceneNormal = new float[]{0.0f, 0.0f, 0.0f};
    float[] dirNorm = new float[]{0.0f, 0.0f, 0.0f};

    float[] invViewProjection = VectorMath.multiplyMatrices(projectionMatrix, viewMatrix);
    Matrix.invertM(invViewProjection, 0, invViewProjection, 0);

    // A scale of 1/(w/2) turns pixels into the [-1, 1] range, so (w/2, h/2) is the screen center.
    float[] xMidRay = unprojectPoint(invViewProjection, 1f / (0.5f * w), 1f / (h * 0.5f), 0.5f * w, h * 0.5f, 0);
    xyPlanePoint[0] = xMidRay[0];
    xyPlanePoint[1] = xMidRay[1];
    xyPlanePoint[2] = xMidRay[2];
    boolean axesFound = false;
    float[] xyPlanePointFar = unprojectPoint(invViewProjection, 1f / (0.5f * w), 1f / (h * 0.5f), 0.5f * w, h * 0.5f, 1);
    float[] viewDir = VectorMath.normalize(VectorMath.subtract(xyPlanePointFar, xyPlanePoint));
    if (viewDir != null) {
      dirNorm[0] = viewDir[0];
      dirNorm[1] = viewDir[1];
      dirNorm[2] = viewDir[2];

      // A point one pixel to the right of the screen center
      float[] xyPlaneSlightlyLessRay = unprojectPoint(invViewProjection, 1f / (0.5f * w), 1f / (h * 0.5f), 0.5f * w + 1.0f,
          h * 0.5f, 0.0f);

      // Remove the component along the view direction from the offset
      float[] sceneVector = VectorMath.subtract(xyPlaneSlightlyLessRay, xyPlanePoint);
      // Subtract the component along the view direction, leaving the offset perpendicular to it.
      sceneVector = VectorMath.scale(dirNorm, VectorMath.dot(sceneVector, dirNorm));
      sceneVector = VectorMath.subtract(xyPlaneSlightlyLessRay, sceneVector);
      sceneVector = VectorMath.subtract(sceneVector, xyPlanePoint);

      float[] xyPlaneAxis = VectorMath.cross(sceneVector, dirNorm);
      float[] normal = VectorMath.normalize(xyPlaneAxis);
      if (normal != null) {
        sceneNormal[0] = normal[0];
        sceneNormal[1] = normal[1];
        sceneNormal[2] = normal[2];

        float[] upAxis = VectorMath.normalize(VectorMath.cross(dirNorm, xyPlaneAxis));
        if (upAxis != null) {
          xyPlaneUp[0] = upAxis[0];
          xyPlaneUp[1] = upAxis[1];
          xyPlaneUp[2] = upAxis[2];
          axesFound = true;
        }
      }
    }

    // Fail for degenerate directions
    if (!axesFound) {
      return false;
    }

    float[] cameraAcross = new float[]{0f, 0f, 0f};
    float[] cameraUp = new float[]{0f, 0f, 0f};
    float[] cameraDir = new float[]{0f, 0f, 0f};
    float[] eye = new float[]{0f, 0f, 0f};

    // Fail without camera axes, bounds or clicks
    if (!extractViewAxes(eye, cameraUp, cameraAcross, cameraDir) || model.bounds == null || clicks == 0) {
      return false;
    }

    // Each click moves 100 units before scaling. The sign of clicks selects the direction.
    double dist = -100.0f * clicks;
    double fov = fieldOfView;
    if (fov != 35.0) {
      Math.abs(fov - 35.0);
    }
    // 15 / tan(fov/2). At 35 degrees this is about 47.6.
    double fovScale = 15.0 * (1.0 / Math.tan(Math.toRadians(fieldOfView / 2.0f)));

    // Scale the step by the distance to the model or the ortho window size
    double scale;
    if (this.perspective) {
      scale = Math.abs(computeDistanceScale(model) * fovScale);
    } else {
      float halfSize;
      if (w <= h) {
        halfSize = w / 2.0f;
      } else {
        halfSize = h / 2.0f;
      }
      scale = Math.abs((this.orthoWidth >= this.orthoHeight ? (double) (this.orthoHeight / halfSize)
          : this.orthoWidth / halfSize) * fovScale);
    }
    double move;
    // Below 1e-5 the scale would stall the zoom, so a fixed 0.1 factor is used instead.
    if (scale > 1e-05) {
      move = scale * dist;
    } else {
      move = 0.1 * dist;
    }

    // Move along the line from the screen-center near point toward the far point under the cursor.
    float[] r = VectorMath.scale(VectorMath.normalize(VectorMath.subtract(d0, xyPlanePoint)), (float) move);
    float[] dest = new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    // Writes viewMatrix × T(r) into dest and leaves viewMatrix untouched until the copy below.
    Matrix.translateM(dest, 0, viewMatrix, 0, r[0], r[1], r[2]);

    // An orthographic image does not change with eye distance, so the window size is recomputed
    // from the moved distance. 0.017453292 is π/180, converting degrees to radians.
    if (!this.perspective) {
      float[] view;
      if (this.orthoWidth >= this.orthoHeight) {
        view = VectorMath.subtract(eye, VectorMath.scale(cameraDir,
            (float) (this.orthoHeight / (float) Math.tan(0.017453292f * this.fieldOfView / 2.0f) + move)));
      } else {
        view = VectorMath.subtract(eye, VectorMath.scale(cameraDir,
            (float) (this.orthoWidth / (float) Math.tan(0.017453292f * this.fieldOfView / 2.0f) + move)));
      }

      // Update the orthographic camera viewing window sizes
      float[] sz = new float[]{0, 0};
      if (computeHalfExtents(eye, view, sz)) {
        this.orthoWidth = sz[0];
        this.orthoHeight = sz[1];
      }
    }

    System.arraycopy(dest, 0, viewMatrix, 0, 16);
    viewport.setFromMatrix(viewMatrix);
    return true;
  }

  /**
   * Compute an eye point for an orthographic camera, backed off from the model
   * center along the camera's Z axis by a distance derived from the model
   * radius and the field of view.
   *
   * Returns false for perspective cameras or when the model or its center is
   * missing.
   */
  public final boolean getEyeLocation(final RenderModel model, final float[] eye) {
    if (perspective || model == null || model.center == null) {
      return false;
    }

    // Get the inverse of the view matrix - its axes are the camera axes.
    float[] cameraToScene = new float[16];
    Matrix.setIdentityM(cameraToScene, 0);
    Matrix.invertM(cameraToScene, 0, viewMatrix, 0);

    // Grab the world-space Z axis of the camera
    float[] cameraDir = new float[]{0.0f, 0.0f, 0.0f};
    VectorMath.transformVector(cameraDir, new float[]{0.0f, 0.0f, 1.0f}, cameraToScene);

    // Back off 100 times the distance at which the radius fills half the field of view. For
    // example, radius 1 and fov 35 give about 317. eye needs at least three entries.
    float backupDist = (float) (100.0f * model.radius / Math.tan(0.017453292f * this.fieldOfView / 2.0f));

    // Move the eye back by backupDist along the world-space camera direction.
    cameraDir = VectorMath.scale(cameraDir, backupDist);
    eye[0] = model.center[0] + cameraDir[0];
    eye[1] = model.center[1] + cameraDir[1];
    eye[2] = model.center[2] + cameraDir[2];
    return true;
  }

  /**
   * Express the given screen-space offset in world space and return its cross
   * product with the camera's view direction, or null if the offset has no
   * length.
   */
  public final float[] unprojectToPlane(final float x, final float y) {

    // Get the up and across axes from the current camera transform.
    float[] l_viewMatrixInverse = new float[16];
    Matrix.setIdentityM(l_viewMatrixInverse, 0);
    Matrix.invertM(l_viewMatrixInverse, 0, viewMatrix, 0);

    float[] m = l_viewMatrixInverse;
    float[] cameraX = new float[]{m[0], m[1], m[2]};
    float[] cameraY = new float[]{m[4], m[5], m[6]};

    float[] vX = VectorMath.scale(cameraX, x);
    float[] vY = VectorMath.scale(cameraY, y);
    float[] v = VectorMath.add(vX, vY);

    // Null when both offsets are zero; the returned vector is not normalized and scales with the
    // offset.
    if (VectorMath.normalize(v) == null) {
      return null;
    }
    // The negated third column is the view direction.
    return VectorMath.cross(v, new float[]{-m[8], -m[9], -m[10]});
  }

  /**
   * Transform the given model space coordinate into the screen space location.
   * The location in screen space is in pixels with the origin at the upper-left
   * corner of the screen, with X to the right and Y downwards.
   */
  public final float[] projectToScreen(final float[] pointModel) {

    // Get the width and height in screen coordinates
    float w = viewport.lastX;
    float h = viewport.lastY;
    int[] screenSize = {0, 0, (int) w, (int) h};

    // Combined projection and view matrix
    float[] post = VectorMath.multiplyMatrices(projectionMatrix, viewMatrix);
    float width = (float) (screenSize[2] - screenSize[0]);
    float height = (float) (screenSize[3] - screenSize[1]);
    float[] result = new float[3];
    VectorMath.projectPoint(result, pointModel, post);

    // Convert from normalized device coordinates to pixels
    result[0] = (result[0] + 1.0f) / (1.0f / (width * 0.5f));
    result[1] = (result[1] - 1.0f) / (-(1.0f / (height * 0.5f)));

    // Clamp the result to the screen rectangle.
    if (result[0] < screenSize[0]) {
      result[0] = 0;
    } else if (result[0] > screenSize[2]) {
      result[0] = screenSize[2];
    }
    if (result[1] < screenSize[1]) {
      result[1] = screenSize[1];
    } else if (result[1] > screenSize[3]) {
      result[1] = screenSize[3];
    }

    return result;
  }

  /**
   * Set the arcball's current drag point to the given screen coordinates.
   */
  public final void setPanOffset(final float x, final float y) {
    // Stored as the previous drag point that dragTo rotates from.
    viewport.center[0] = x;
    viewport.center[1] = y;
  }

  /**
   * Compute and set the ortho viewing window size based on the current camera.
   */
  public final void updateOrthoSize(final RenderModel model) {

    // Only do this for the ortho camera view
    if (model == null || this.perspective) {
      return;
    }

    // Fail for models without a center
    if (model.center == null) {
      return;
    }

    // Only compute values we don't yet have
    if (this.orthoWidth != 0 || this.orthoHeight != 0) {
      return;
    }

    // Get the camera viewpoint and axes
    float[] eye = new float[]{0f, 0f, 0f};
    float[] up = new float[]{0f, 0f, 0f};
    float[] across = new float[]{0f, 0f, 0f};
    float[] dir = new float[]{0f, 0f, 0f};

    if (extractViewAxes(eye, up, across, dir)) {
      // Move the eye along the view direction onto the plane through the
      // model center.
      float[] orig = eye;
      // Project the eye along the view direction onto the plane through the model center. For
      // example, eye (0,0,10), dir (0,0,-1) and center at the origin give (0,0,0), a depth of 10.
      eye = VectorMath.subtract(eye, VectorMath.scale(dir, VectorMath.dot(dir, VectorMath.subtract(eye, model.center))));

      // Update the orthographic camera viewing window sizes
      float[] sz = new float[]{0, 0};
      if (computeHalfExtents(orig, eye, sz)) {
        this.orthoWidth = sz[0];
        this.orthoHeight = sz[1];
      }
    }
  }

  /**
   * Given the current position of the mouse on the arcball,
   * compute the new rotation.
   */
  public final void dragTo(final RenderModel model, final float x, final float y) {
    // noop if model is null
    if (model == null) {
      return;
    }

    Arcball av = viewport;
    // If the drag point moved, we need to compute a new rotation
    boolean shouldCompute = (x != av.center[0] || y != av.center[1]);

    if (shouldCompute) {
      // The starting coordinate..
      float ox = -(2 * (av.lastX - av.center[0]) / av.lastX - 1);
      float oy = -(2 * (av.center[1]) / av.lastY - 1);

      // And the ending coordinate
      float cx = -(2 * (av.lastX - x) / av.lastX - 1);
      float cy = -(2 * (y) / av.lastY - 1);

      // Compute a rotation based on the previous and the new positions
      Arcball.quaternionBetween(av.startRotation, ox, oy, cx, cy);
    }

    // The current point becomes the start of the next drag step, so it must be stored after the
    // increment is computed.
    av.center[0] = x;
    av.center[1] = y;

    // Compose the drag increment with the accumulated rotation as the Hamilton product rotation ×
    // startRotation, quaternions stored as x, y, z, w. The cross term is rotation × startRotation,
    // so swapping the operands reverses the composition order.
    if (shouldCompute) {
      // Compose the starting rotation with the current rotation
      float[] v1 = new float[]{av.startRotation[0] * av.rotation[3], av.startRotation[1] * av.rotation[3], av.startRotation[2] * av.rotation[3]};
      float[] v2 = new float[]{av.rotation[0] * av.startRotation[3], av.rotation[1] * av.startRotation[3], av.rotation[2] * av.startRotation[3]};
      float[] v3 = new float[]{av.rotation[1] * av.startRotation[2] - av.rotation[2] * av.startRotation[1],
        av.rotation[2] * av.startRotation[0] - av.rotation[0] * av.startRotation[2],
        av.rotation[0] * av.startRotation[1] - av.rotation[1] * av.startRotation[0]
      };

      av.rotation = new float[]{
        // Vector portion
        (v1[0] + v2[0] + v3[0]),
        (v1[1] + v2[1] + v3[1]),
        (v1[2] + v2[2] + v3[2]),
        // Scalar portion
        (av.startRotation[3] * av.rotation[3] - (av.startRotation[0] * av.rotation[0]
        + av.startRotation[1] * av.rotation[1] + av.startRotation[2] * av.rotation[2]))
      };

      // Divide by the squared magnitude
      float magnitude = av.rotation[0] * av.rotation[0] + av.rotation[1] * av.rotation[1] + av.rotation[2] * av.rotation[2] + av.rotation[3] * av.rotation[3];
      // A near-zero quaternion would divide by zero, so the divisor falls back to 1.
      if (magnitude < 1e-12) {
        magnitude = 1;
      }
      av.rotation[0] /= magnitude;
      av.rotation[1] /= magnitude;
      av.rotation[2] /= magnitude;
      av.rotation[3] /= magnitude;
    }

    // Apply the resulting rotation to the view matrix
    applyRotation(model, av.toMatrix());
  }

  /**
   * Center the model in the view and back off along the view direction so
   * that the model radius fits the field of view.
   */
  public final void frameTarget(final RenderModel model) {
    // Fail if there is no center to frame
    if (model.center == null) {
      return;
    }

    float[] newEye;
    float[] tempUp = new float[]{0.0f, 0.0f, 0.0f};
    float[] tempRight = new float[]{0.0f, 0.0f, 0.0f};
    float[] cameraZ = new float[]{0.0f, 0.0f, 0.0f};
    float xAmount;
    float yAmount;
    float[] eye = {0.0f, 0.0f, 0.0f};

    // model must not be null; only its center is checked.
    if (extractViewAxes(eye, tempUp, tempRight, cameraZ)) {

      // Get the vector offset from the eye to the model center
      float[] centerAxis = VectorMath.subtract(model.center, eye);

      // Distances along the camera up and right axes
      xAmount = VectorMath.dot(centerAxis, tempUp) * -1.0f;
      yAmount = VectorMath.dot(centerAxis, tempRight) * -1.0f;

      // Translate along the up and right axes to center the model.
      float[] v = VectorMath.add(VectorMath.scale(tempUp, xAmount), VectorMath.scale(tempRight, yAmount));

      float[] cameraViewMatrix = new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
      Matrix.translateM(cameraViewMatrix, 0, viewMatrix, 0, v[0], v[1], v[2]);

      // Re-compute the eye and axes from the translated matrix
      extractAxes(cameraViewMatrix, eye, tempUp, tempRight, cameraZ);

      // Distance from the eye to the model center along the camera Z axis
      float deltaZ = VectorMath.dot(VectorMath.subtract(model.center, eye), cameraZ);

      // Distance at which the radius fills half the field of view. For example, radius 2 and fov
      // 35 give about 6.34. The eye then moves by t - deltaZ along the view direction.
      float t = model.radius / (float) Math.tan(0.017453292f * fieldOfView / 2.0f);
      newEye = VectorMath.scale(cameraZ, t - deltaZ);

      // Back off along the camera Z axis.
      Matrix.translateM(cameraViewMatrix, 0, newEye[0], newEye[1], newEye[2]);

      // copy the result into the view matrix
      System.arraycopy(cameraViewMatrix, 0, viewMatrix, 0, 16);
      viewport.setFromMatrix(cameraViewMatrix);

      // For orthographic cameras, update the window size as well
      if (!this.perspective) {

        float[] tmpEye = new float[]{0.0f, 0.0f, 0.0f};
        extractAxes(cameraViewMatrix, tmpEye, tempUp, tempRight, cameraZ);

        // Update the orthographic camera viewing window sizes
        float[] sz = new float[]{0, 0};
        if (computeHalfExtents(tmpEye, model.center, sz)) {
          this.orthoWidth = sz[0];
          this.orthoHeight = sz[1];
        }
      }
    }
  }

  /**
   * Compute the clip planes based on the current scene or model.
   */
  public final void computeClipPlanes(final RenderModel model) {

    float minimumClipRange = 2.0f;

    // Fail for null inputs
    if ((model == null) || (model.bounds == null)) {
      return;
    }

    // Compute the axes of the camera plane
    float[] eye = new float[]{0f, 0f, 0f};
    float[] up = new float[]{0f, 0f, 0f};
    float[] across = new float[]{0f, 0f, 0f};
    float[] dir = new float[]{0f, 0f, 0f};

    // make sure the camera projection is available
    if (!extractViewAxes(eye, up, across, dir)) {
      return;
    }

    float dim = model.radius * 2.0f;
    float f = (model.unit != null) ? model.unit.meterScale : 1.0f;

    // Pick a minimum clipping range based on the model scale and size.
    if (f != 0.0f) {
      minimumClipRange = 0.002f * f;
    }
    // Raise the minimum range by a power of ten for large models. For example, dim 5000 gives 1 +
    // 3.7 = 4.7, truncated to 4, so the range is multiplied by 100. A zero dim gives negative
    // infinity and no raise.
    double dimLog10 = 1.0 + Math.log10(dim);
    if (dimLog10 > 2.0) {// log10(100.0) = 2.0
      minimumClipRange *= Math.pow(10.0, (int) (dimLog10) - 2);
    }

    // Limit the far/near ratio
    float maxClipRange = 4.0f * dim;
    float maxClipRatio = 2000.0f;

    // Start the far and near values inverted at ±4·dim so that corner depths within that span
    // replace them.
    float nMax = -maxClipRange;
    float nMin = maxClipRange;

    // Now compute the bounding box corners
    List<float[]> octreeBox = new ArrayList<float[]>(8);
    // If the corners cannot be produced, the current planes are kept.
    if (model.bounds.addCorners(octreeBox)) {
      // Find the nearest and farthest corner depths along the view direction.
      for (int i = 0; i < 8; ++i) {
        // Depth of the corner along the view direction, widened by one thousandth of itself. The
        // loop reads exactly eight corners from the list.
        float n = VectorMath.dot(VectorMath.subtract(octreeBox.get(i), eye), dir);
        if (n > nMax) {
          nMax = n + (n / 1000);
        }
        if (n < nMin) {
          nMin = n - (n / 1000);
        }
      } // end cube corners iteration

      // If the distances are not in front of the camera, set them
      // to sane values.
      if (this.perspective) {
        // In perspective, a non-positive far depth becomes 3·dim, and a non-positive near depth
        // becomes the minimum range, or 1% of far when that range is not below far.
        if (!(nMax > 0.0f)) {
          nMax = 3.0f * dim;
        }
        if (!(nMin > 0.0f)) {
          if (minimumClipRange < nMax) {
            nMin = minimumClipRange;
          } else {
            nMin = nMax * 0.01f;
          }
        }
      }

      // Clamp the far/near ratio.
      float clipRatio = nMax / nMin;
      if ((nMin > 0.0f) && (clipRatio > maxClipRatio)) {
        if (nMin < 1.0f) {
          // Scale the near plane up by powers of ten until the ratio fits.
          do {
            nMin *= 10;
          } while (nMin != 0.0f && (nMax / nMin > maxClipRatio));
          if (nMin < 0.1) {
            nMin = 0.1f;
          }
        } else {
          nMin = nMax / maxClipRatio;
        }
      }
      this.nearPlane = nMin;
      this.farPlane = nMax;

    } // else keep the current planes
  }

  /**
   * Set the camera from a model camera and its node transforms: projection
   * type, orthographic window sizes, clip planes, field of view and view matrix.
   */
  public final boolean updateFromModel(final RenderModel model, final com.velveria.tftpad.library.collada.Camera cam, final NodeTransforms ct) {

    // Both the optics and the transforms must be present.
    if ((cam.optics == null) || (ct == null)) {
      return false;
    }

    float[] cameraMatrix = ct.getMatrix();

    // Determine if the camera is orthogonal
    boolean cameraIsPerspective = !(cam.optics.optics != null && cam.optics.optics.isOrthographic());

    // Assign the viewport projection type and view plane dimensions
    if (cameraIsPerspective) {
      this.perspective = true;
    } else // ORTHOGRAPHIC
    {
      this.perspective = false;

      this.orthoWidth = (cam.optics.optics != null) ? cam.optics.optics.getXMag() : 0f;
      this.orthoHeight = (cam.optics.optics != null) ? cam.optics.optics.getYMag() : 0f;

      // Extract the camera position
      float[] eye = new float[]{0f, 0f, 0f};
      float[] up = new float[]{0f, 0f, 0f};
      float[] across = new float[]{0f, 0f, 0f};
      float[] dir = new float[]{0f, 0f, 0f};
      extractAxes(cameraMatrix, eye, up, across, dir);

      float[] tar = new float[]{0f, 0f, 0f};
      // A target is read only when there is exactly one transform.
      boolean noTarget = !(ct.transforms != null && ct.transforms.size() == 1
          && ((Transform) ct.transforms.get(0)).fillInverse(tar));

      if (!noTarget) {
        float[] sz = new float[]{0, 0};

        // Derive a field of view from the window size and the target distance.
        float distanceToCenter = VectorMath.vectorLength(VectorMath.subtract(tar, eye));

        if (distanceToCenter != 0.0f) {
          Math.toRadians(35.0);

          double wfov;
          if (this.orthoWidth >= this.orthoHeight) {
            // Field of view implied by the window at the target distance. For example, a magnitude
            // of 1 at distance 10 gives 2·atan(0.1) ≈ 11.4 degrees. A valid yfov or xfov below
            // replaces it.
            wfov = 2 * Math.atan2(this.orthoHeight, distanceToCenter);
          } else {
            wfov = 2 * Math.atan2(this.orthoWidth, distanceToCenter);
          }
          if (wfov != 0.0) {
            fieldOfView = (float) Math.toDegrees(wfov);
          }
        }

        // Update the orthographic camera viewing window sizes
        if (computeHalfExtents(eye, tar, sz)) {
          this.orthoWidth = sz[0];
          this.orthoHeight = sz[1];
        }
      }
    }

    farPlane = (cam.optics.optics != null) ? cam.optics.optics.getZFar() : 0f;
    nearPlane = (cam.optics.optics != null) ? cam.optics.optics.getZNear() : 0f;

    // Use the first field of view present; only values in ]0-180[ are taken.
    float fov = (cam.optics.optics != null) ? cam.optics.optics.getYFov() : 0f;
    if (fov == 0.0f) {
      fov = (cam.optics.optics != null) ? cam.optics.optics.getXFov() : 0f;
    }
    // Y field of view first, X only when Y is zero. Values outside (0, 180) keep the current
    // angle.
    if (fov > 0.0f && fov < 180.0f) {
      this.fieldOfView = fov;
    }

    if (cameraMatrix != null && cameraMatrix.length == 16) {
      float s = 1.0000001f;
      Matrix.scaleM(cameraMatrix, 0, s, s, s);

      // Assign the matrix
      System.arraycopy(cameraMatrix, 0, viewMatrix, 0, 16);

      // Set the arcball with the camera matrix so we can
      // do interactive rotations.
      viewport.setFromMatrix(viewMatrix);
      // model must not be null here. This re-applies the arcball rotation around the model center.
      applyRotation(model, viewport.toMatrix());

      return true;
    }

    return false;
  }

  /** Copy the camera interaction state from the given camera into this camera. */
  private void copyState(final Camera camera) {
    this.perspective = camera.perspective;
    this.fieldOfView = camera.fieldOfView;
    // The Arcball is shared, not duplicated, so rotations through either camera affect both.
    this.viewport = camera.viewport;
    // The view matrix is always reallocated. The projection matrix is reused when already present.
    viewMatrix = null;
    if (camera.viewMatrix != null) {
      if (viewMatrix == null) {
        viewMatrix = new float[16];
      }
      System.arraycopy(camera.viewMatrix, 0, viewMatrix, 0, 16);
    }
    if (camera.projectionMatrix != null) {
      if (projectionMatrix == null) {
        projectionMatrix = new float[16];
      }
      System.arraycopy(camera.projectionMatrix, 0, projectionMatrix, 0, 16);
    }
    this.farPlane = camera.farPlane;
    this.nearPlane = camera.nearPlane;
    this.orthoWidth = camera.orthoWidth;
    this.orthoHeight = camera.orthoHeight;
  }

  // Put the rotation of the given matrix into the view matrix, pivoting
  // around the model center when one is known.
  private void applyRotation(final RenderModel model, final float[] matrix) {
    final float[] point = model.center;
    float[] tmp = new float[16];
    System.arraycopy(viewMatrix, 0, tmp, 0, 16);

    // Use the given center as a point around which to rotate
    if (point != null) {
      Matrix.translateM(tmp, 0, point[0], point[1], point[2]);
      VectorMath.copyRotation(tmp, matrix);
      Matrix.translateM(tmp, 0, -point[0], -point[1], -point[2]);
    } else {
      VectorMath.copyRotation(tmp, matrix);
    }
    System.arraycopy(tmp, 0, viewMatrix, 0, 16);
  }

  /**
   * Compute a scaling value for camera movement, based on the distance from
   * the eye to the model center and half the smaller viewport side.
   */
  private float computeDistanceScale(final RenderModel model) {
    float window = viewport.lastX;
    float windowY = viewport.lastY;
    if (window > windowY) {
      window = windowY / 2;
    } else {
      window = window / 2;
    }
    float[] eye = new float[]{0f, 0f, 0f};
    float[] up = new float[]{0f, 0f, 0f};
    float[] across = new float[]{0f, 0f, 0f};
    float[] dir = new float[]{0f, 0f, 0f};
    float distFromCenter = 1.0f;
    if ((window != 0.0f) && (model != null) && (model.center != null)) {
      // Get the viewport axes
      if (extractViewAxes(eye, up, across, dir)) {
        float[] diff = VectorMath.subtract(eye, model.center);

        // For orthogonal cameras, use the depth along the view direction.
        // For perspective, use the distance from the eye to the model center.
        double viewDist;
        // Result is world units per pixel at the model: distance × tan(fov/2) / half the smaller
        // side. For example, 10 × 0.3153 / 300 ≈ 0.0105. It stays 1 without a window size or a
        // center.
        double fovRad = Math.toRadians(this.fieldOfView / 2);
        if (!this.perspective) {
          viewDist = -VectorMath.dot(dir, diff);
          distFromCenter = (float) (viewDist * Math.tan(fovRad) / window);
        } else {
          viewDist = VectorMath.vectorLength(diff);
          distFromCenter = (float) (viewDist * Math.tan(fovRad) / window);
        }
      }
    }
    return distFromCenter;
  }

  /**
   * Extract the camera position and its world-space up, across and view
   * direction axes from the view matrix.
   */
  private boolean extractViewAxes(final float[] point, final float[] up, final float[] across, final float[] dir) {
    return extractAxes(viewMatrix, point, up, across, dir);
  }

  /**
   * Extract the camera position and axes from the inverse of the given view
   * matrix.
   */
  private static boolean extractAxes(final float[] matrix, final float[] point, final float[] up, final float[] across, final float[] dir) {
    // The inverse view matrix maps camera to world. Its columns are across, up, backward (negated
    // here to get the view direction) and the eye position. This method returns true in every
    // case.
    float[] viewMatrixInverse = new float[16];
    Matrix.setIdentityM(viewMatrixInverse, 0);
    Matrix.invertM(viewMatrixInverse, 0, matrix, 0);

    float[] m = viewMatrixInverse;
    across[0] = m[0];
    across[1] = m[1];
    across[2] = m[2];
    up[0] = m[4];
    up[1] = m[5];
    up[2] = m[6];
    dir[0] = -m[8];
    dir[1] = -m[9];
    dir[2] = -m[10];
    point[0] = m[12];
    point[1] = m[13];
    point[2] = m[14];

    return true;
  }

  /**
   * Convert the screen point (x, y) to normalized device coordinates with the
   * given scales, at the given depth, and transform it by the given inverse
   * view-projection matrix. Returns the transformed point.
   */
  private static float[] unprojectPoint(final float[] invViewProj, final float dx, final float dy, final float x, final float y, final float depth) {
    float[] point = {0f, 0f, 0f};

    // For example, w = 800 with dx = 1/400 maps x = 400 to 0.
    point[0] = x * dx - 1;
    point[1] = -(y * dy - 1);
    point[2] = depth;

    float[] result = new float[3];
    VectorMath.projectPoint(result, point, invViewProj);
    return result;
  }

  /**
   * Compute the orthographic half extents of the view window from the distance
   * between the two points, the field of view and the viewport aspect ratio.
   * Only applies to orthographic cameras; returns false otherwise.
   */
  private boolean computeHalfExtents(final float[] pnear, final float[] pfar, final float[] xymag) {

    if (!this.perspective) {
      float l = VectorMath.vectorLength(VectorMath.subtract(pfar, pnear));

      float w = viewport.lastX;
      float h = viewport.lastY;
      float aspectRatio = 1.0f;
      if (h != 0) {
        aspectRatio = w / h;
      }

      float xMag;
      float yMag;
      // Landscape derives the vertical half-extent from the field of view, portrait the horizontal
      // one. For example, l = 10, fov 35 and 800x600 give yMag 3.153 and xMag 4.204.
      if (w > h) {
        yMag = l * (float) Math.tan(Math.toRadians(this.fieldOfView / 2.0f));
        xMag = yMag * aspectRatio;
      } else {
        xMag = (float) Math.tan(Math.toRadians(this.fieldOfView / 2.0f)) * l;
        yMag = xMag / aspectRatio;
      }

      xymag[0] = xMag;
      xymag[1] = yMag;
      return true;
    }
    return false;
  }

}
