/*
 * Click handler for dialog 2, which code 2 shows after a failed load: it dismisses that dialog and
 * then finishes the viewer activity.
 */
package velveria.web.mobile;

import android.content.DialogInterface;

final class Json3dExplorerViewerActivity$5
    implements android.content.DialogInterface.OnClickListener
{

    final Json3dExplorerViewerActivity activity;

    Json3dExplorerViewerActivity$5(Json3dExplorerViewerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.dismissDialog(2);
        activity.finish();
    }
}
