/*
 * Key listener that finishes the viewer activity on any key event, down or up, and consumes the
 * event so the dialog does no further handling.
 */
package velveria.web.mobile;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class Json3dExplorerViewerActivity$4
    implements android.content.DialogInterface.OnKeyListener
{

    final Json3dExplorerViewerActivity activity;

    Json3dExplorerViewerActivity$4(Json3dExplorerViewerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyevent)
    {
        activity.finish();
        return true;
    }
}
