/*
 * Robolectric tests of the files list. The helpers read the list's entries by name, click an entry
 * by name and return the intent it started, and press buttons by id. The first test builds a
 * temporary folder tree with set dates and drives sorting, browsing, the remembered folder and
 * opening a model; the second runs a local gallery server and swaps between its pages and the demo
 * models.
 */
package velveria.web.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The files list: folders and models, sorted, browsed and opened; and the demo models beside the gallery. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void mountStorage() {
        // Marks external storage as mounted for every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static List<String> names(Json3dExplorerFilesActivity files) {
        ListView list = files.getListView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Document) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static Intent choose(Json3dExplorerFilesActivity files, String name) {
        ListView list = files.getListView();
        // The name must be in the list; indexOf gives -1 otherwise.
        int position = names(files).indexOf(name);
        list.performItemClick(null, position, position);
        // Null when the click started no activity.
        return shadowOf(files).getNextStartedActivity();
    }

    static void press(Json3dExplorerFilesActivity files, int button) {
        files.findViewById(button).performClick();
    }

    @Test
    public void folderIsListedSortedBrowsedRememberedAndAModelOpens() throws Exception {
        File root = folder.getRoot();
        File sub = folder.newFolder("sub");
        folder.newFolder("sub", "inner");
        File small = Models.write(folder.newFile("b.json3d"), "{}");
        File large = Models.write(folder.newFile("a.json3d.gz"), Models.body(SceneTest.RED, SceneTest.BLUE));
        // notes.txt is never listed; the asserts below show only model files and folders.
        folder.newFile("notes.txt");
        // The dates rise from sub to b.json3d to a.json3d.gz, which the date sort checks rely on.
        sub.setLastModified(1000000000000L);
        small.setLastModified(1100000000000L);
        large.setLastModified(1200000000000L);

        ActivityController<Json3dExplorerFilesActivity> controller =
                Robolectric.buildActivity(Json3dExplorerFilesActivity.class, new Intent().putExtra("root", root)).setup();
        Json3dExplorerFilesActivity files = controller.get();
        // The first order is by name, ascending.
        assertEquals(Arrays.asList("a.json3d.gz", "b.json3d", "sub"), names(files));
        press(files, R.id.button_sort_name);
        // The first press of the name button gives descending order.
        assertEquals(Arrays.asList("sub", "b.json3d", "a.json3d.gz"), names(files));
        press(files, R.id.button_sort_size);
        // b.json3d holds only "{}", so it is the smallest; a folder's File.length is unspecified,
        // so the other two places go unchecked.
        assertEquals("b.json3d", names(files).get(0));
        press(files, R.id.button_sort_size);
        // A second press of the same button reverses the order.
        assertEquals("b.json3d", names(files).get(2));
        press(files, R.id.button_sort_date);
        // Date order ascending follows the set dates: 1.0e12, 1.1e12, 1.2e12.
        assertEquals(Arrays.asList("sub", "b.json3d", "a.json3d.gz"), names(files));
        press(files, R.id.button_sort_date);
        assertEquals(Arrays.asList("a.json3d.gz", "b.json3d", "sub"), names(files));

        // Opening a folder shows its path in root_id and lists its content.
        choose(files, "sub");
        assertEquals(sub.getPath(), ((TextView) files.findViewById(R.id.root_id)).getText().toString());
        assertEquals(Arrays.asList("inner"), names(files));
        press(files, R.id.button_up);
        assertEquals(root.getPath(), ((TextView) files.findViewById(R.id.root_id)).getText().toString());
        // After going up, button_down leads back into the folder just left.
        assertEquals(View.VISIBLE, files.findViewById(R.id.button_down).getVisibility());
        press(files, R.id.button_down);
        assertEquals(Arrays.asList("inner"), names(files));
        press(files, R.id.button_up);

        // Pausing stores the folder on show, so a new list built without a root extra opens at it.
        controller.pause();
        Json3dExplorerFilesActivity next = Robolectric.buildActivity(Json3dExplorerFilesActivity.class).setup().get();
        assertEquals(root.getPath(), ((TextView) next.findViewById(R.id.root_id)).getText().toString());

        Intent viewer = choose(files, "a.json3d.gz");
        assertEquals(Json3dExplorerViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the chosen File itself as its root extra.
        assertEquals(large, viewer.getSerializableExtra("root"));
    }

    @Test
    public void galleryHomeSwapsInTheDemoModelsWhichOpenInTheViewer() throws Exception {
        AndroidHttp.install();
        Models.write(folder.newFile("red_square.json3d"), Models.body(SceneTest.RED));
        GalleryServer server = new GalleryServer(folder.getRoot(), 0);
        try {
            GalleryTest.setServer(server.getUrl());
            Json3dExplorerFilesActivity files = GalleryTest.galleryList();
            // The server lists red_square.json3d under the title "red square".
            assertEquals(Arrays.asList("red square"), names(files));
            // button_default swaps the gallery pages for the demo models, and a second press swaps
            // them back.
            press(files, R.id.button_default);
            assertEquals(Arrays.asList("cube.json3d"), names(files));
            Intent intent = choose(files, "cube.json3d");
            // The asset path is the demo folder plus the file name.
            assertEquals("demo/cube.json3d", intent.getStringExtra("asset"));
            Json3dExplorerViewerActivity viewer = ViewerTest.open(intent);
            assertNotNull(viewer.renderer);
            // The viewer built a renderer whose scene draws one mesh.
            assertEquals(1, SceneTest.meshes(SceneTest.draw(viewer.renderer)).size());
            press(files, R.id.button_default);
            assertEquals(Arrays.asList("red square"), names(files));
        } finally {
            server.stop();
        }
    }
}
