/*
 * Key listener for the progress dialog that the viewer's handler builds: any key event finishes
 * the viewer activity and is reported as handled.
 */
package velveria.web.mobile;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class Json3dExplorerViewerActivity$1$1 implements android.content.DialogInterface.OnKeyListener
{

    final Json3dExplorerViewerActivity$1 handler;

    Json3dExplorerViewerActivity$1$1(Json3dExplorerViewerActivity$1 handler)
    {
        this.handler = handler;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyevent)
    {
        handler.activity.finish();
        return true;
    }
}
