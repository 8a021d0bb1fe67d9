package velveria.web.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void launcherStartShowsTheMainScreenAndItsButtons() {
        Json3dExplorerActivity activity = Robolectric.buildActivity(Json3dExplorerActivity.class, launcher()).setup().get();
        for (int id : new int[] {R.id.tftgallery_button, R.id.explorer_button, R.id.settings_button, R.id.about_button}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(welcome);
        assertTrue(welcome.isShowing());
    }
}
