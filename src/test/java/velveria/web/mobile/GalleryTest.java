/*
 * Robolectric tests of the gallery path: a local server serves model files from a temporary
 * folder, its URL goes into the preferences, and each test walks from the main screen or the
 * gallery activity to the files list and on to the viewer. The helpers poll the main looper so
 * that results posted by background work get run, and hand back what a finishing activity started.
 * The last two tests check that a stalling or stopped server ends in an error rather than a hang.
 */
package velveria.web.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The gallery: the page list from the server, its thumbnails, and a page opened in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GalleryServer server;

    @Before
    public void startServer() throws Exception {
        AndroidHttp.install();
        // Two models, one of them gzipped, and a thumbnail for red_square only, so just one list
        // entry gets a picture.
        Models.write(folder.newFile("red_square.json3d"), Models.body(SceneTest.RED));
        Models.write(folder.newFile("blue_square.json3d.gz"), Models.body(SceneTest.BLUE));
        thumbnail(folder.newFile("red_square.png"));
        server = new GalleryServer(folder.getRoot(), 0);
        setServer(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void thumbnail(File png) throws Exception {
        // An 8 by 8 image, so the width 8 checked later matches this file.
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
    }

    /** Waits for the list to load the thumbnail of the model at that position, and gives its width. */
    private static int thumbnailWidth(Json3dExplorerFilesActivity files, int position) throws InterruptedException {
        // If no thumbnail arrives within the wait, getThumbnail stays null and the width call
        // throws, failing the test.
        Document document = (Document) files.getListView().getAdapter().getItem(position);
        await(() -> document.getThumbnail() != null);
        return document.getThumbnail().getWidth();
    }

    static void setServer(String url) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the setting is in place before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.settings_default_server_key), url).commit();
    }

    /** Runs the main looper until done, for ten seconds at most. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 200 turns of 50 ms make the ten seconds; each turn idles the main looper so that
        // callbacks posted from other threads run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the activity finishes, and gives what it started. */
    static Intent finish(Activity activity) throws InterruptedException {
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // Null when the activity finished without starting anything, which the failure test
        // expects.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent gallery(Intent intent) throws InterruptedException {
        return finish(Robolectric.buildActivity(Json3dExplorerTFTWebActivity.class, intent).setup().get());
    }

    /** Presses the main screen's Gallery button and opens the list it leads to. */
    static Json3dExplorerFilesActivity galleryList() throws InterruptedException {
        Json3dExplorerActivity main = Robolectric.buildActivity(Json3dExplorerActivity.class, MainScreenTest.launcher()).setup().get();
        // The click starts the gallery activity; gallery then runs it until it finishes and hands
        // back the files list intent.
        main.findViewById(R.id.tftgallery_button).performClick();
        Intent list = gallery(shadowOf(main).getNextStartedActivity());
        assertEquals(Json3dExplorerFilesActivity.class.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(Json3dExplorerFilesActivity.class, list).setup().get();
    }

    @Test
    public void galleryButtonListsTheModelsWithThumbnailsAndOneOpensFromTheServer() throws Exception {
        Json3dExplorerFilesActivity files = galleryList();
        // Both pages are listed by title, blue before red.
        assertEquals(Arrays.asList("blue square", "red square"), FilesTest.names(files));
        // Position 1 is red square, the only page with a thumbnail file.
        assertEquals(8, thumbnailWidth(files, 1));

        Intent page = FilesTest.choose(files, "blue square");
        // The document extra is the page id, the file name without its extensions.
        assertEquals("blue_square", page.getStringExtra("document"));
        // The list was fetched in mode 1, and the page intent carries that mode on.
        assertEquals(1, page.getIntExtra("connectionMode", -1));
        Json3dExplorerViewerActivity viewer = ViewerTest.open(page);
        ViewerTest.assertShown(viewer, "-4.0,0.0,0.0 [0.0, 0.0, 1.0, 1.0] 6");
    }

    @Test
    public void signInKeyListsTheUsersOwnModelsWithThumbnailsAndOneOpensFromTheServer() throws Exception {
        // The folder name abc matches the text after "Ok:" below.
        File mine = folder.newFolder("abc");
        Models.write(new File(mine, "mine.json3d"), Models.body(SceneTest.RED));
        thumbnail(new File(mine, "mine.png"));
        Json3dExplorerActivity main = MainScreenTest.start();
        main.a("json3d", new com.janrain.android.engage.a.a.a(), "Ok:abc");
        // The activity started next is run to its end by gallery, which returns the files list
        // intent.
        Intent list = gallery(shadowOf(main).getNextStartedActivity());
        Json3dExplorerFilesActivity files = Robolectric.buildActivity(Json3dExplorerFilesActivity.class, list).setup().get();
        assertEquals(Arrays.asList("mine"), FilesTest.names(files));
        assertEquals(8, thumbnailWidth(files, 0));
        ViewerTest.assertShown(ViewerTest.open(FilesTest.choose(files, "mine")), "1.0,2.0,3.0 [1.0, 0.0, 0.0, 1.0] 6");
    }

    @Test
    public void serverThatStallsIsGivenUpAfterTheReadTimeout() throws Exception {
        // A socket that is bound but never accepts: connections wait in its backlog and no answer
        // ever comes.
        try (java.net.ServerSocket stalling = new java.net.ServerSocket(0, 2, java.net.InetAddress.getLoopbackAddress())) {
            String url = "http://" + stalling.getInetAddress().getHostAddress() + ":" + stalling.getLocalPort() + "/";
            // A thumbnail download from the stalling server runs beside the viewer load and must
            // end within the 20 s join.
            Thread thumbnail = new Thread(() -> FileAdapter.downloadBitmap(url + "red_square.png"));
            thumbnail.start();
            setServer(url);
            // The viewer load gives up and records an error instead of waiting forever.
            assertNotNull(ViewerTest.open(new Intent().putExtra("document", "red_square")).loadException);
            thumbnail.join(20000);
            assertFalse(thumbnail.isAlive());
        }
    }

    @Test
    public void serverDownOrRefusingEndsInAMessage() throws Exception {
        // Mode 0 with an unknown key gets no page list, so nothing opens and the server error
        // toast shows.
        Intent unknownKey = new Intent().putExtra("public", 0).putExtra("key", "nobody");
        assertEquals(null, gallery(unknownKey));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.explorer_server_error), ShadowToast.getTextOfLatestToast());

        // With the server stopped, the public list and a document load fail as well.
        server.stop();
        ShadowToast.reset();
        assertEquals(null, gallery(new Intent().putExtra("public", 1)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.explorer_server_error), ShadowToast.getTextOfLatestToast());

        Json3dExplorerViewerActivity viewer = ViewerTest.open(new Intent().putExtra("document", "blue_square"));
        assertNotNull(viewer.loadException);
    }
}
