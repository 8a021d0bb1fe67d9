/*
 * Tests the scene library end to end without a device. load parses page text into a SceneNode,
 * draw runs a SceneRenderer2 against a RecordingGL that records every GL call, and meshes reduces
 * that record to one string per mesh draw. Each test builds page text with Models, often by
 * editing RED or BLUE through string replacement. It then compares the drawn strings, of the form
 * "x,y,z [r, g, b, a] count", or checks that a refused page leaves no tree.
 */
package velveria.web.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velveria.tftpad.library.collada.PageParser;
import com.velveria.tftpad.library.collada.SceneNode;
import com.velveria.tftpad.library.scenegraph.SceneRenderer2;
import com.velveria.tftpad.library.settings.RenderSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The scene library: a page is parsed, its render model built and a frame drawn. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Their ids, "a" and "b", are what the tests' replacements aim at, as in "a-node" or "#b-mat";
     * RED draws as "1.0,2.0,3.0 [1.0, 0.0, 0.0, 1.0] 6".
     */
    static final String RED = Models.mesh("a", 1, 2, 3, "1,0,0");
    static final String BLUE = Models.mesh("b", -4, 0, 0, "0,0,1");

    static SceneNode load(Reader input) {
        PageParser parser = new PageParser();
        // The reader is wrapped in com.a.a.a.a, the reader type this SceneNode constructor takes,
        // and the parser then reads into the scene before dispose is called.
        SceneNode scene = new SceneNode(new com.a.a.a.a(input), parser, new RenderSettings(), null);
        parser.read(scene);
        scene.dispose();
        return scene;
    }

    static RecordingGL draw(SceneRenderer2 renderer) {
        RecordingGL recorder = new RecordingGL();
        // The surface is created and sized to 320 by 480 before any frame is drawn.
        renderer.onSurfaceCreated(recorder.gl(), null);
        renderer.onSurfaceChanged(recorder.gl(), 320, 480);
        // The first frame with a model draws only the background.
        renderer.onDrawFrame(recorder.gl());
        // Clearing the record drops the first frame's calls, so the recorder that is returned
        // holds only the second frame.
        recorder.calls.clear();
        renderer.onDrawFrame(recorder.gl());
        return recorder;
    }

    /** Each mesh drawn after the projection: its node's translation, its diffuse colour, its index count. */
    static List<String> meshes(RecordingGL gl) {
        List<String> drawn = new ArrayList<String>();
        // Draw calls before the first glFrustumf are ignored, and once projected is set it stays
        // set for the rest of the record.
        boolean projected = false;
        float[] diffuse = null;
        float[] transform = null;
        for (RecordingGL.Call call : gl.calls) {
            if (call.name.equals("glFrustumf")) projected = true;
            // Only glMaterialfv calls whose parameter is 4609 set the colour. The latest such
            // value, like the latest transform, is paired with every later draw.
            if (call.name.equals("glMaterialfv") && (Integer) call.args[1] == 4609) diffuse = (float[]) call.args[2];
            // Elements 12 to 14 of OpenGL's column-major 4x4 matrix are its translation, so RED's
            // node, translated by (1,2,3), yields "1.0,2.0,3.0".
            if (call.name.equals("glMultMatrixf")) transform = (float[]) call.args[0];
            if (projected && call.name.equals("glDrawElements")) {
                // args[1] of glDrawElements is the index count; RED's two triangles give 6.
                drawn.add(transform[12] + "," + transform[13] + "," + transform[14] + " " + Arrays.toString(diffuse) + " " + call.args[1]);
            }
        }
        return drawn;
    }

    /** The meshes drawn for a page given as text. */
    static List<String> meshes(String page) {
        return meshes(draw(new SceneRenderer2(null, load(new StringReader(page)), new RenderSettings())));
    }

    @Test
    public void modelFromAGzipFileDrawsEachMeshUnderItsTransformInItsColour() throws Exception {
        File file = Models.write(folder.newFile("two.json3d.gz"), Models.body(RED, BLUE));
        SceneNode scene = load(new InputStreamReader(new GZIPInputStream(new FileInputStream(file)), "UTF-8"));
        List<String> drawn = meshes(draw(new SceneRenderer2(null, scene, new RenderSettings())));
        // The two meshes may be drawn in either order, so the list is sorted first; "-" sorts
        // before "1", which puts BLUE first.
        drawn.sort(null);
        assertEquals(Arrays.asList("-4.0,0.0,0.0 [0.0, 0.0, 1.0, 1.0] 6", "1.0,2.0,3.0 [1.0, 0.0, 0.0, 1.0] 6"), drawn);
    }

    @Test
    public void wrappedPageLoadsLikeABareBody() {
        // The body is nested under status, result, page and json3d, and the expected output is the
        // same single red mesh that a bare body gives.
        String page = "{\"status\":\"OK\",\"result\":{\"page\":{\"json3d\":" + Models.body(RED) + "}}}";
        List<String> drawn = meshes(page);
        assertEquals(Arrays.asList("1.0,2.0,3.0 [1.0, 0.0, 0.0, 1.0] 6"), drawn);
    }

    @Test
    public void partsOfAPageThatCannotBeUsedAreDroppedAndTheMeshStillDraws() {
        String image = "\"library_images\":[{\"id\":\"i\",\"image\":[{\"id\":\"a-img\",\"init_from\":{\"hex\":\"png;base64,AAAA\"}}]}],";
        String[] pages = {
            // a look-at with ten values
            Models.body(RED.replace("\"transform\":[", "\"transform\":[{\"lookat\":{\"data\":[0,0,1,0,0,0,0,1,0,5]}},")),
            // an embedded image without the data:image prefix
            Models.body(RED.replace("\"profile_common\":[{", "\"profile_common\":[{\"newparam\":[{\"sid\":\"a-s\",\"sampler2D\":"
                    + "{\"instance_image\":{\"url\":\"#a-img\"}}}],")).replace("\"library_cameras\"", image + "\"library_cameras\""),
        };
        // Each page carries one part that cannot be used, yet the red mesh must still draw; the
        // page text is the assertion message, so a failure shows which one broke.
        for (String page : pages) {
            List<String> drawn = meshes(page);
            assertEquals(page, Arrays.asList("1.0,2.0,3.0 [1.0, 0.0, 0.0, 1.0] 6"), drawn);
        }
    }

    @Test
    public void transparentLayerDrawsMeshesThatHaveNoMaterial() {
        // Removing the material attribute leaves both triangle sets without a material, and
        // render_mode transparent is set on the visual scene; both meshes must still draw.
        String page = Models.body(RED, BLUE).replace("\"material\":\"m\",", "")
                .replace("\"name\":\"Scene\"", "\"name\":\"Scene\",\"render_mode\":\"transparent\"");
        assertEquals(2, meshes(page).size());
    }

    @Test
    public void transparentBackgroundThatTheSurfaceCannotGiveLeavesTheNextOneTransparent() {
        SceneNode scene = load(new StringReader(Models.body(RED)));
        RenderSettings refused = new RenderSettings();
        refused.useAlphaChannel = true;
        SceneRenderer2 first = new SceneRenderer2(null, scene, refused);
        // refused is changed after it has been passed to the first renderer, so any later read of
        // it by that renderer sees false. The second renderer asks for alpha and must clear to all
        // zeros, alpha included.
        refused.useAlphaChannel = false;
        draw(first);
        RenderSettings transparent = new RenderSettings();
        transparent.useAlphaChannel = true;
        RecordingGL.Call clear = draw(new SceneRenderer2(null, scene, transparent)).calls("glClearColor").get(0);
        assertEquals("[0.0, 0.0, 0.0, 0.0]", Arrays.toString(clear.args));
    }

    @Test
    public void spinStartedAfterTheViewSatIdleTurnsAsFarAsOneStartedAtOnce() {
        float[][] turned = new float[2][];
        // The first pass taps at once, and the second taps after the clock moves on 3 seconds.
        // Each pass keeps the model-view matrix of the last mesh draw, taken from the extra frame
        // after draw's second frame, and the two passes must match within 1e-4.
        for (int idle = 0; idle < 2; idle++) {
            SceneRenderer2 renderer = new SceneRenderer2(null, load(new StringReader(Models.body(RED))), new RenderSettings());
            renderer.setDisplayMode(1);
            draw(renderer);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3 * idle));
            renderer.onTap(3, 4);
            RecordingGL gl = draw(renderer);
            renderer.onDrawFrame(gl.gl());
            List<RecordingGL.Call> drawn = gl.calls("glDrawElements");
            turned[idle] = drawn.get(drawn.size() - 1).modelView;
        }
        assertArrayEquals(turned[0], turned[1], 1e-4f);
    }

    @Test
    public void instancesOfOneMeshInOneMaterialAreDrawnTogether() {
        // blue is BLUE rebound to RED's material a-mat, and again is RED's node piece renamed
        // c-node and moved to (5,5,5), inserted before the camera node. The two draws of mesh "a"
        // in red must sit next to each other in the list.
        String blue = BLUE.replace("\"url\":\"#b-mat\"", "\"url\":\"#a-mat\"");
        String again = RED.replace("\"a-node\"", "\"c-node\"").replace("[1.0,2.0,3.0]", "[5.0,5.0,5.0]").split("\\|")[3];
        String page = Models.body(RED, blue).replace(",{\"id\":\"eye\"", "," + again + ",{\"id\":\"eye\"");
        List<String> drawn = meshes(page);
        String red = " [1.0, 0.0, 0.0, 1.0] 6";
        assertEquals(drawn.toString(), 1, Math.abs(drawn.indexOf("1.0,2.0,3.0" + red) - drawn.indexOf("5.0,5.0,5.0" + red)));
    }

    @Test
    public void refusedPagesLeaveNothingToDraw() {
        String[] refused = {
            "{\"status\":\"ERROR\",\"result\":\"no such page\"}",
            // an id used twice
            Models.body(RED, RED.replace("\"a-pos\"", "\"c-pos\"").replace("\"a-node\"", "\"c-node\"")),
            // a float array of an invalid size
            Models.body(RED.replace("\"count\":4", "\"count\":-4")),
        };
        // Each page must give a null tree: an error status, an id used twice (the second copy
        // renames only a-pos and a-node, so "a", a-arr, a-fx and a-mat repeat), or a negative
        // float-array count.
        for (String page : refused) {
            assertNull(page, load(new StringReader(page)).getTree());
        }
    }
}
