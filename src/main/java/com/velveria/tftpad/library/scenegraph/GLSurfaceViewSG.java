/*
 * GL view that turns touch, pinch, fling and trackball input into calls on a SceneRenderer and
 * asks for redraws when the renderer's state changes. Touch events pass a throttling wait and then
 * go to a gesture detector and a scale detector, whose callbacks share the scrolling and dragReady
 * flags to keep one-finger drags, two-finger moves and pinches apart. The renderer comes from
 * setRendererSG, and the gesture callbacks use it without null checks, so it has to be set before
 * input arrives. applySettings and setRendererSG both push cullBackFaces to the renderer, so
 * either may be called first.
 */
package com.velveria.tftpad.library.scenegraph;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.velveria.tftpad.library.settings.RenderSettings;

@TargetApi(3)
public class GLSurfaceViewSG extends GLSurfaceView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {
    private GestureDetector gestureDetector = new GestureDetector(this);
    private ScaleGestureDetector scaleDetector;
    private SceneRenderer renderer;
    private boolean scrolling;
    private boolean dragReady;
    private boolean trackballDown;
    private int displayMode;
    private boolean alphaChannel;
    private boolean cullBackFaces;

    public GLSurfaceViewSG(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, this);
        resetState();
    }

    public GLSurfaceViewSG(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, this);
        resetState();
    }

    public GLSurfaceViewSG(Context context, RenderSettings settings) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, this);
        resetState();
        // Settings are applied after resetState so the display mode taken from them is not reset
        // to 0.
        applySettings(settings);
    }

    private void resetState() {
        requestFocus();
        setFocusableInTouchMode(true);
        renderer = null;
        dragReady = true;
        scrolling = false;
        trackballDown = false;
        displayMode = 0;
        alphaChannel = false;
    }

    public final boolean applySettings(RenderSettings settings) {
        boolean bSuccess = false;
        if (settings != null) {
            displayMode = settings.displayMode;
            cullBackFaces = settings.cullBackFaces;
            if (renderer != null) {
                renderer.setCullBackFaces(cullBackFaces);
            }
            bSuccess = true;
        }
        return bSuccess;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap gives onTap zero velocity, then starts a new touch from this event and
        // re-arms dragging.
        renderer.onTap(0, 0);
        renderer.onTouchStart(e);
        scrolling = false;
        dragReady = true;
        requestRender();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        renderer.processTap();
        scrolling = false;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float xVelocity, float yVelocity) {
        // Flings are ignored while displayMode is 0. Velocity goes over in thousands, so 2000
        // px/s becomes 2.
        if (displayMode != 0) {
            renderer.setDisplayMode(displayMode);
            // When onTap returns true, rendering turns continuous, so frames keep being drawn
            // without requestRender.
            if (renderer.onTap(xVelocity / 1000, yVelocity / 1000)) {
                setRenderMode(RENDERMODE_CONTINUOUSLY);
            }
        }
        scrolling = false;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (detector.isInProgress()) {
            int width = getWidth();
            int height = getHeight();
            // Example: a 1080 by 1920 view has a diagonal of about 2203 px, so the fingers must be
            // more than about 220 px apart.
            double diagonal = Math.sqrt(width * width + height * height);
            // pinches narrower than a tenth of the view diagonal are ignored
            if (detector.getCurrentSpan() > diagonal / 10 &&
                    renderer.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor())) {
                requestRender();
            }
        }
        scrolling = false;
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Zero velocity through onTap and resetDrag end any running drag; dragReady stays false
        // until onScaleEnd so onScroll does not drag during the pinch.
        renderer.onTap(0, 0);
        renderer.resetDrag();
        dragReady = false;
        scrolling = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        dragReady = true;
        scrolling = false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        renderer.onTap(0, 0);
        // The first qualifying scroll only hands its position to onTouchUp and sets scrolling;
        // later scrolls move through onTouchMove and redraw. With two pointers the scroll
        // distances go to onTouchDown instead.
        if (dragReady && e2.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            if (scrolling) {
                renderer.onTouchMove(e2.getX(), e2.getY());
                requestRender();
            } else {
                renderer.onTouchUp(e2.getX(), e2.getY());
                scrolling = true;
            }
        } else if (e2.getPointerCount() == 2) {
            renderer.onTouchDown(distanceX, distanceY);
            requestRender();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        scrolling = false;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The wait blocks the calling thread for up to 16 ms per event; if it is interrupted, the
        // event reaches neither detector. Every event is reported as consumed.
        synchronized (e) {
            try {
                // throttles touch handling to roughly one event per frame
                e.wait(16);
                gestureDetector.onTouchEvent(e);
                scaleDetector.onTouchEvent(e);
            } catch (InterruptedException ignored) {
            }
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                if (trackballDown) {
                    trackballDown = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Only the first ACTION_DOWN starts a drag, using raw screen coordinates; moves
                // are forwarded only while the ball is down.
                if (!trackballDown) {
                    trackballDown = true;
                    renderer.onTouchUp(e.getRawX(), e.getRawY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (trackballDown) {
                    renderer.onTouchEvent(e);
                    requestRender();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setAlphaChannel(boolean alpha) {
        alphaChannel = alpha;
    }

    public void setRendererSG(SceneRenderer r) {
        // setRenderMode relies on setRenderer having run, so the order here matters; the view then
        // redraws only on requestRender.
        setRenderer(r);
        renderer = r;
        if (renderer != null) {
            renderer.setCullBackFaces(cullBackFaces);
            setRenderMode(RENDERMODE_WHEN_DIRTY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Keeping the EGL context on pause spares rebuilding GL state; the call exists
                // only from Honeycomb on.
                setPreserveEGLContextOnPause(true);
            }
        }
        // A transparent background needs a translucent surface placed above the window so that
        // content behind it shows through.
        if (r != null && r.hasTransparentBackground()) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            this.setZOrderOnTop(true);
        }
    }
}
