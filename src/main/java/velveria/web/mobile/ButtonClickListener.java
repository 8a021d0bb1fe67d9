/*
 * Routes each dashboard button press to the screen it opens. Settings, About and the web button
 * always work; every other button first needs the activity's verified and sessionReady flags, and
 * without both it calls unlock() instead.
 */
package velveria.web.mobile;

import android.content.Intent;
import android.view.View;

/**
 * The dashboard's buttons. Each does what its twin in the main layout does, behind the same
 * checks.
 */
final class ButtonClickListener implements View.OnClickListener {

    private final Json3dExplorerActivity activity;

    ButtonClickListener(Json3dExplorerActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts target with mode as the "public" extra; -1 means no extra is added.
     */
    private void start(Class target, int mode) {
        final Intent i = new Intent(activity, target);
        if (mode != -1)
            i.putExtra("public", mode);
        i.setFlags(65536);
        activity.startActivity(i);
    }

    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.tftweb_button) {
            start(Json3dExplorerTFTWebActivity.class, 2);
        } else if (id == R.id.settings_button) {
            start(Json3dExplorerSettingsActivity.class, -1);
        } else if (id == R.id.about_button) {
            start(Json3dExplorerAboutActivity.class, -1);
        } else if (!(activity.verified && activity.sessionReady)) {
            activity.unlock();
        } else if (id == R.id.tftgallery_button) {
            start(Json3dExplorerTFTWebActivity.class, 1);
        } else if (id == R.id.explorer_button) {
            start(Json3dExplorerFilesActivity.class, -1);
        } else if (id == R.id.tftuser_button && activity.engage != null) {
            activity.engage.a(activity);
        }
    }
}
