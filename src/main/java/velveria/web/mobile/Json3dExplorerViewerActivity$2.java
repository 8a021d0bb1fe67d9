/*
 * Forwards time updates from the scene library's TimeListener callback to the viewer's
 * updateProgress, passing the long value unchanged.
 */
package velveria.web.mobile;

import com.velveria.tftpad.library.collada.TimeListener;

final class Json3dExplorerViewerActivity$2
    implements TimeListener
{

    final Json3dExplorerViewerActivity activity;

    Json3dExplorerViewerActivity$2(Json3dExplorerViewerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void update(long l)
    {
        Json3dExplorerViewerActivity.updateProgress(activity, l);
    }
}
