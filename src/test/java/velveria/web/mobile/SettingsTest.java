/*
 * Opens the settings activity through Robolectric and checks its preference listener and which
 * categories it shows for the intent that started it, then checks the about activity's version
 * text and web link. The launch mode travels only in the intent: a plain one, the one the demo
 * file browser's menu starts, or the one the viewer's menu starts. categories lists the keys of
 * the top-level preferences in order. The launch-mode test also shows a setting changed in one
 * activity taking effect in a viewer opened afterwards.
 */
package velveria.web.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen in each launch mode, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static Json3dExplorerSettingsActivity open(Intent intent) {
        return Robolectric.buildActivity(Json3dExplorerSettingsActivity.class, intent).setup().get();
    }

    static List<String> categories(Json3dExplorerSettingsActivity settings) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) keys.add(screen.getPreference(i).getKey());
        return keys;
    }

    @Test
    public void defaultFolderChangesOnlyToAFolderThatExists() {
        Json3dExplorerSettingsActivity settings = open(new Intent());
        Preference pref = settings.findPreference(settings.getString(R.string.settings_default_folder_key));
        // For a folder that exists, the listener returns true and the title gains the path in
        // brackets. For a missing folder it returns false, shows the not-available toast, and the
        // application keeps the earlier default folder.
        Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
        String existing = folder.getRoot().getPath();
        assertTrue(listener.onPreferenceChange(pref, existing));
        assertEquals(settings.getString(R.string.settings_default_folder_title) + " (" + existing + ")", pref.getTitle().toString());
        assertEquals(existing, settings.app.getDefaultFolder());

        // "missing" is never created under the temporary folder, so this path names no folder.
        assertFalse(listener.onPreferenceChange(pref, new File(folder.getRoot(), "missing").getPath()));
        assertEquals(settings.getString(R.string.settings_default_folder_notavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(existing, settings.app.getDefaultFolder());
    }

    @Test
    public void eachLaunchModeKeepsItsPart() throws Exception {
        // A plain intent shows all three categories, in this order.
        assertEquals(Arrays.asList("settings_files", "settings_rendering", "settings_read"), categories(open(new Intent())));

        Json3dExplorerFilesActivity files = Robolectric.buildActivity(Json3dExplorerFilesActivity.class,
                new Intent().putExtra("demo", true)).setup().get();
        // The files activity opened with the demo flag starts settings that keep only the read
        // category.
        shadowOf(files).clickMenuItem(R.id.settings_id);
        assertEquals(Arrays.asList("settings_read"), categories(open(shadowOf(files).getNextStartedActivity())));

        File model = Models.write(folder.newFile("red.json3d"), Models.body(SceneTest.RED));
        Json3dExplorerViewerActivity viewer = ViewerTest.open(ViewerTest.file(model));
        assertTrue(viewer.renderOptions.loadTriangles);
        shadowOf(viewer).clickMenuItem(R.id.settings_id);
        Json3dExplorerSettingsActivity rendering = open(shadowOf(viewer).getNextStartedActivity());
        assertEquals(Arrays.asList("settings_rendering"), categories(rendering));
        ((CheckBoxPreference) rendering.findPreference(rendering.getString(R.string.settings_depth_test_key))).setChecked(false);
        assertFalse(ViewerTest.open(ViewerTest.file(model)).renderOptions.loadTriangles);
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebSite() {
        Json3dExplorerAboutActivity about = Robolectric.buildActivity(Json3dExplorerAboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version_id)).getText().toString());
        about.findViewById(R.id.website).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(about.getString(R.string.about_velveria_http_url)), browser.getData());

        // With checkActivities on, Robolectric fails to start an activity that nothing resolves,
        // and the test expects the not-available toast in that case.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.website).performClick();
        assertEquals(about.getString(R.string.about_url_not_available), ShadowToast.getTextOfLatestToast());
    }
}
