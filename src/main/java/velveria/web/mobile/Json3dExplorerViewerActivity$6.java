package velveria.web.mobile;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an EGL config with at least 16-bit depth, preferring exact 8-bit RGBA when the options ask
 * for alpha. If alpha cannot be met, dither is cleared and a depth-only request is used.
 */
final class Json3dExplorerViewerActivity$6
    implements GLSurfaceView.EGLConfigChooser
{

    final Json3dExplorerViewerActivity activity;

    Json3dExplorerViewerActivity$6(Json3dExplorerViewerActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns 0 when the query fails, which the size checks below treat as a mismatch.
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
        // 12324..12321: red, green, blue, alpha sizes; 12325: depth size; 12344: end of list
        int attributes[];
        if(useAlpha)
            attributes = new int[] {
                12324, 8, 12323, 8, 12322, 8, 12321, 8, 12325, 16, 
                12344
            };
        else
            attributes = new int[] {
                12325, 16, 12344
            };
        int configCount[] = new int[1];
        // Called with no array only to learn how many configs match.
        if(!egl.eglChooseConfig(display, attributes, null, 0, configCount))
            if(useAlpha)
            {
                // Alpha is switched off in the shared options before retrying with depth only.
                activity.renderOptions.useAlphaChannel = false;
                attributes = new int[] {
                    12325, 16, 12344
                };
                if(!egl.eglChooseConfig(display, attributes, null, 0, configCount))
                    throw new IllegalArgumentException("eglChooseConfig failed");
            } else
            {
                throw new IllegalArgumentException("eglChooseConfig failed");
            }
        int i = configCount[0];
        if(i <= 0)
            throw new IllegalArgumentException("No OpenGL configuration available on this device");
        EGLConfig configs[] = new EGLConfig[i];
        if(!egl.eglChooseConfig(display, attributes, configs, i, configCount))
            throw new IllegalArgumentException("eglChooseConfig failed");
        if(configs.length == 0)
            throw new IllegalArgumentException("Can not apply OpenGL configuration on this deviced");
        EGLConfig config = null;
        // EGL returns configs with at least the requested sizes, so exact 8-bit channels are
        // searched for here. Depth may be anything from 16 up.
        if(useAlpha)
        {
            int length = configs.length;
            for(int k = 0; k < length; k++)
            {
                EGLConfig candidate = configs[k];
                int depthSize = getConfigAttrib(egl, display, candidate, 12325);
                int redSize = getConfigAttrib(egl, display, candidate, 12324);
                int greenSize = getConfigAttrib(egl, display, candidate, 12323);
                int blueSize = getConfigAttrib(egl, display, candidate, 12322);
                int alphaSize = getConfigAttrib(egl, display, candidate, 12321);
                if(depthSize >= 16 && redSize == 8 && greenSize == 8 && blueSize == 8 && alphaSize == 8)
                {
                    // The surface view learns about alpha only once a matching config is found.
                    activity.surfaceView.setAlphaChannel(true);
                    config = candidate;
                    break;
                }
            }
            // No exact RGBA match, so the query is redone with depth only and its first result is
            // returned.
            if(config == null)
            {
                activity.renderOptions.useAlphaChannel = false;
                int fallbackAttributes[] = new int[] {
                    12325, 16, 12344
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
        // configs[0] is the first match in EGL's own sort order.
        return config != null ? config : configs[0];
    }
}
