/*
 * Opens the viewer activity on a model file passed as the "root" extra, waits for its load thread,
 * and then checks one of two outcomes. Either the renderer draws the expected mesh, or an error
 * dialog shows the load exception's message and its button closes the viewer. open is also used by
 * SettingsTest, and assertShown runs SceneTest's draw and meshes on the viewer's own renderer.
 */
package velveria.web.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The viewer loads a model on its thread, then shows it; a model that can't be had ends in dialog 2. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the viewer and waits for its load to end and its messages to run. */
    static Json3dExplorerViewerActivity open(Intent intent) throws InterruptedException {
        Json3dExplorerViewerActivity viewer = Robolectric.buildActivity(Json3dExplorerViewerActivity.class, intent).setup().get();
        // join waits at most 20 seconds and does not fail on a timeout. Idling the main looper
        // afterwards runs the messages the load posted, before the caller checks the result.
        viewer.loadThread.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    static Intent file(File model) {
        return new Intent().putExtra("root", model);
    }

    static void assertShown(Json3dExplorerViewerActivity viewer, String... meshes) {
        ViewGroup content = viewer.findViewById(android.R.id.content);
        assertSame(viewer.surfaceView, content.getChildAt(0));
        assertEquals(java.util.Arrays.asList(meshes), SceneTest.meshes(SceneTest.draw(viewer.renderer)));
    }

    @Test
    public void modelFileOpensAndItsFrameDrawsTheMesh() throws Exception {
        File model = Models.write(folder.newFile("red.json3d"), Models.body(SceneTest.RED));
        assertShown(open(file(model)), "1.0,2.0,3.0 [1.0, 0.0, 0.0, 1.0] 6");
    }

    @Test
    public void gzipModelOpens() throws Exception {
        File model = Models.write(folder.newFile("blue.json3d.gz"), Models.body(SceneTest.BLUE));
        assertShown(open(file(model)), "-4.0,0.0,0.0 [0.0, 0.0, 1.0, 1.0] 6");
    }

    @Test
    public void unreadableModelEndsInTheErrorDialogWhoseButtonClosesTheViewer() throws Exception {
        // Two ways to fail: a file that was never created, and a .gz file holding plain text,
        // which fails the gzip header check. This is why the reason may name GZIP rather than the
        // file.
        File missing = new File(folder.getRoot(), "missing.json3d");
        File notGzip = folder.newFile("plain.json3d.gz");
        java.nio.file.Files.write(notGzip.toPath(), Models.body(SceneTest.RED).getBytes("UTF-8"));
        for (File model : new File[] {missing, notGzip}) {
            Json3dExplorerViewerActivity viewer = open(file(model));
            assertNull(viewer.renderer);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            String reason = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            // The dialog text must equal the stored exception's message, and for these two cases
            // must contain the file name or "GZIP".
            assertEquals(viewer.loadException.getMessage(), reason);
            assertTrue(reason, reason.contains(model.getName()) || reason.contains("GZIP"));
            // Pressing the positive button and idling the looper must leave the viewer finishing.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(viewer.isFinishing());
        }
    }
}
