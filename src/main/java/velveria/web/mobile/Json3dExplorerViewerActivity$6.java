/*
 * Chooses the EGL configuration for the viewer's GL surface. With the alpha option on, it asks for
 * 8-bit red, green, blue and alpha with a 16-bit depth buffer and keeps the first result whose
 * channels are exactly 8 bits. When alpha is off, or no such result exists, it asks only for a
 * 16-bit depth buffer and clears the alpha option so the rest of the viewer sees the change. Each
 * query runs twice, first to count matches and then to fill an array of that size. Failures throw
 * IllegalArgumentException.
 */
package velveria.web.mobile;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

final class Json3dExplorerViewerActivity$6
    implements GLSurfaceView.EGLConfigChooser
{

    final Json3dExplorerViewerActivity activity;

    Json3dExplorerViewerActivity$6(Json3dExplorerViewerActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Reads one attribute of a config and returns 0 if the query fails, so the caller's size
     * checks reject that config.
     */
    private static int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
    {
        int value[] = new int[1];
        if(egl.eglGetConfigAttrib(display, config, attribute, value))
            return value[0];
        else
            return 0;
    }

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        boolean useAlpha = activity.renderOptions.useAlphaChannel;
        int attributes[];
        if(useAlpha)
            attributes = new int[] {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE
            };
        else
            attributes = new int[] {
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE
            };
        int configCount[] = new int[1];
        // This first pass passes a null array and only counts matches. If it fails with alpha
        // requested, the alpha option is turned off and depth-only attributes are retried. The
        // local useAlpha stays true, so the channel check below still runs on the depth-only
        // results.
        if(!egl.eglChooseConfig(display, attributes, null, 0, configCount))
            if(useAlpha)
            {
                activity.renderOptions.useAlphaChannel = false;
                attributes = new int[] {
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE
                };
                if(!egl.eglChooseConfig(display, attributes, null, 0, configCount))
                    throw new IllegalArgumentException("eglChooseConfig failed");
            } else
            {
                throw new IllegalArgumentException("eglChooseConfig failed");
            }
        // The second query fills an array sized by the count, so a count of 3 gives an array of 3.
        int i = configCount[0];
        if(i <= 0)
            throw new IllegalArgumentException("No OpenGL configuration available on this device");
        EGLConfig configs[] = new EGLConfig[i];
        if(!egl.eglChooseConfig(display, attributes, configs, i, configCount))
            throw new IllegalArgumentException("eglChooseConfig failed");
        if(configs.length == 0)
            throw new IllegalArgumentException("Can not apply OpenGL configuration on this deviced");
        EGLConfig config = null;
        if(useAlpha)
        {
            int length = configs.length;
            for(int k = 0; k < length; k++)
            {
                EGLConfig candidate = configs[k];
                int depthSize = getConfigAttrib(egl, display, candidate, EGL10.EGL_DEPTH_SIZE);
                int redSize = getConfigAttrib(egl, display, candidate, EGL10.EGL_RED_SIZE);
                int greenSize = getConfigAttrib(egl, display, candidate, EGL10.EGL_GREEN_SIZE);
                int blueSize = getConfigAttrib(egl, display, candidate, EGL10.EGL_BLUE_SIZE);
                int alphaSize = getConfigAttrib(egl, display, candidate, EGL10.EGL_ALPHA_SIZE);
                // Depth may exceed 16 bits, but each colour channel and alpha must be exactly 8; a
                // config with 10-bit channels is passed over.
                if(depthSize >= 16 && redSize == 8 && greenSize == 8 && blueSize == 8 && alphaSize == 8)
                {
                    activity.surfaceView.setAlphaChannel(true);
                    config = candidate;
                    break;
                }
            }
            // With no exact 8-bit match, alpha is disabled and the list is queried again for depth
            // only. config stays null, so the first of those results is returned.
            if(config == null)
            {
                activity.renderOptions.useAlphaChannel = false;
                int fallbackAttributes[] = new int[] {
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE
                };
                if(!egl.eglChooseConfig(display, fallbackAttributes, null, 0, configCount))
                    throw new IllegalArgumentException("eglChooseConfig failed");
                int fallbackCount = configCount[0];
                if(fallbackCount <= 0)
                    throw new IllegalArgumentException("No OpenGL configuration available on this device");
                configs = new EGLConfig[fallbackCount];
                if(!egl.eglChooseConfig(display, fallbackAttributes, configs, fallbackCount, configCount))
                    throw new IllegalArgumentException("eglChooseConfig failed");
                if(configs.length == 0)
                    throw new IllegalArgumentException("Can not apply OpenGL configuration on this deviced");
            }
        }
        // Returns the matched alpha config, or else the first config from the last query.
        return config != null ? config : configs[0];
    }
}
