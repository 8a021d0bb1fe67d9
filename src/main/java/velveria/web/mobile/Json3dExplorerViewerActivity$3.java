/*
 * Body of the viewer's load thread. It loads the scene from sourcePath when that is non-empty, or
 * else from an asset or document. It then builds a SceneRenderer2 from the surface, scene data and
 * options, and posts code 3 unless the thread was interrupted.
 */
package velveria.web.mobile;

import com.velveria.tftpad.library.collada.SceneException;
import com.velveria.tftpad.library.scenegraph.SceneRenderer2;

final class Json3dExplorerViewerActivity$3
    implements Runnable
{

    final Json3dExplorerViewerActivity activity;

    Json3dExplorerViewerActivity$3(Json3dExplorerViewerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        try
        {
            if(activity.sourcePath.length() != 0)
                Json3dExplorerViewerActivity.loadFile(activity);
            else
                Json3dExplorerViewerActivity.loadAssetOrDocument(activity);
            if(!activity.loadThread.isInterrupted())
            {
                activity.renderer = new SceneRenderer2(activity.surfaceView, activity.sceneData, activity.renderOptions);
                if(activity.handler != null)
                {
                    activity.handler.sendEmptyMessage(3);
                }
            }
        }
        catch(SceneException sceneexception)
        {
            // The exception is kept on the activity, and code 2 asks the handler to show the error
            // dialog.
            activity.loadException = sceneexception;
            if(activity.handler != null)
            {
                activity.handler.sendEmptyMessage(2);
            }
            return;
        }
        finally
        {
            // This runs on every exit, including the early return and unchecked exceptions, so
            // code -1 hides the progress dialog whenever a handler is set.
            if(activity.handler != null)
            {
                activity.handler.sendEmptyMessage(-1);
            }
        }
    }
}
