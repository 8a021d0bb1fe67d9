/*
 * Turns integer message codes into dialog changes on the viewer activity. Negative codes drive the
 * dialogs: -20 builds the progress dialog, -21 updates its percentage, -10 to -13 change its
 * message, -1 and -2 hide a dialog, and -22 dismisses the loading dialog and resets progress.
 * Positive codes show dialog 1 or 2, or hand over to the renderer with code 3. The load thread
 * posts -1, 2 and 3, and the activity's other members send the rest.
 */
package velveria.web.mobile;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

final class Json3dExplorerViewerActivity$1 extends Handler
{

    final Json3dExplorerViewerActivity activity;

    Json3dExplorerViewerActivity$1(Json3dExplorerViewerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case -22:
            Json3dExplorerViewerActivity.dismissLoadingDialog(activity);
            Json3dExplorerViewerActivity.resetProgress(activity);
            break;
        case -21:
            // Values above 100 are skipped because the dialog's maximum is set to 100.
            if(activity.progressDialog != null && activity.progress <= 100)
            {
                activity.progressDialog.setProgress(activity.progress);
            }
            break;
        case -20:
            // The dialog is built only while the load thread exists and has not been interrupted.
            if(activity.loadThread != null && !activity.loadThread.isInterrupted())
            {
                // Any earlier progress dialog is torn down before a fresh one is created.
                if(activity.progressDialog != null)
                {
                    activity.progressDialog.hide();
                    activity.progressDialog.dismiss();
                    activity.progressDialog.cancel();
                    activity.progressDialog = null;
                }
                if(activity.progressDialog == null)
                    activity.progressDialog = new ProgressDialog(activity);
                String loadingText = activity.getApplicationContext().getString(R.string.explorer_loading_wait);
                activity.progressDialog.setMessage(loadingText);
                // These calls run before setProgress below, so the bar starts from the progress
                // value as resetProgress leaves it.
                Json3dExplorerViewerActivity.dismissLoadingDialog(activity);
                Json3dExplorerViewerActivity.resetProgress(activity);
                activity.progressDialog.setIndeterminate(false);
                activity.progressDialog.setMax(100);
                activity.progressDialog.setProgress(activity.progress);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The dialog is not cancelable, so back does not dismiss it. The key listener set
                // after show finishes the activity on any key instead.
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
                activity.progressDialog.setOnKeyListener(new Json3dExplorerViewerActivity$1$1(this));
            }
            break;
        case -13:
            // Message updates apply only while the dialog is showing and are dropped otherwise.
            if(activity.progressDialog != null && activity.progressDialog.isShowing())
            {
                String sendingText = activity.getApplicationContext().getString(R.string.explorer_sending_wait);
                activity.progressDialog.setMessage(sendingText);
            }
            break;
        case -12:
            if(activity.progressDialog != null && activity.progressDialog.isShowing())
            {
                String buildText = activity.getApplicationContext().getString(R.string.explorer_build_wait);
                activity.progressDialog.setMessage(buildText);
            }
            break;
        case -11:
            if(activity.progressDialog != null && activity.progressDialog.isShowing())
            {
                String readText = activity.getApplicationContext().getString(R.string.explorer_read_wait);
                activity.progressDialog.setMessage(readText);
            }
            break;
        case -10:
            if(activity.progressDialog != null && activity.progressDialog.isShowing())
            {
                String loadingText = activity.getApplicationContext().getString(R.string.explorer_loading_wait);
                activity.progressDialog.setMessage(loadingText);
            }
            break;
        // -2 only hides the loading dialog and -1 the progress dialog; neither dialog is dismissed
        // or cleared.
        case -2:
            if(activity.loadingDialog != null && activity.loadingDialog.isShowing())
            {
                activity.loadingDialog.hide();
            }
            break;
        case -1:
            if(activity.progressDialog != null && activity.progressDialog.isShowing())
            {
                activity.progressDialog.hide();
            }
            break;
        case 1:
            // showDialog throws BadTokenException when the activity's window is no longer valid,
            // and the request is then dropped.
            try
            {
                activity.showDialog(1);
            }
            catch(WindowManager.BadTokenException badtokenexception1)
            {
            }
            break;
        case 2:
            try
            {
                activity.showDialog(2);
            }
            catch(WindowManager.BadTokenException badtokenexception)
            {
            }
            break;
        case 3:
            Json3dExplorerViewerActivity.showRenderer(activity);
            break;
        default:
            break;
        }
    }
}
