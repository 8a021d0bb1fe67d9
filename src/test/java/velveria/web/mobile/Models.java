/*
 * Builds the JSON model text that the scene and viewer tests load. mesh returns one model as four
 * pieces joined by "|", and body splits each such string on "|" and merges the pieces into the
 * matching library lists of a full document. write saves text as UTF-8, gzipped when the file name
 * ends in .gz. The "|" join is the only contract between mesh and body, so every mesh string must
 * keep at least four pieces in order.
 */
package velveria.web.mobile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/** Writes small models in the app's JSON format. */
final class Models {

    /** A triangle mesh "id" in a node moved by (x, y, z), drawn in a phong material of colour rgb. */
    static String mesh(String id, float x, float y, float z, String rgb) {
        // The pieces are, in order, the geometry, the effect, the material and the scene node, and
        // body depends on that order. The mesh is a unit square of four vertices and two
        // triangles, giving the six indices the tests expect. Every id derives from the argument:
        // for "a" they are a, a-pos, a-arr, a-fx, a-mat and a-node. Float concatenation writes 1
        // as 1.0, so the translation text reads [1.0,2.0,3.0].
        return "{\"id\":\"" + id + "\",\"mesh\":{\"source\":[{\"id\":\"" + id + "-pos\",\"float32_array\":{\"id\":\"" + id
                + "-arr\",\"count\":4,\"stride\":3,\"data\":[0,0,0,1,0,0,0,1,0,1,1,0]}}],\"triangles\":[{\"count\":2,\"material\":\"m\","
                + "\"input\":[{\"semantic\":\"POSITION\",\"source\":\"#" + id + "-pos\",\"offset\":0}],\"data\":[0,1,2,1,3,2]}]}}|"
                + "{\"id\":\"" + id + "-fx\",\"profile_common\":[{\"technique_profile_common\":{\"phong\":{\"diffuse\":{\"color\":[" + rgb
                + ",1]}}}}]}|{\"id\":\"" + id + "-mat\",\"instance_effect\":{\"url\":\"#" + id + "-fx\"}}|{\"id\":\"" + id
                + "-node\",\"transform\":[{\"translate\":{\"data\":[" + x + "," + y + "," + z + "]}}],\"instance_geometry\":[{\"url\":\"#" + id
                + "\",\"bind_material\":{\"technique_common_material\":{\"instance_material\":[{\"symbol\":\"m\",\"url\":\"#" + id + "-mat\"}]}}}]}";
    }

    /** A bare body holding the given meshes and a perspective camera at z = 10. */
    static String body(String... meshes) {
        // One builder per library, indexed like the mesh pieces: geometry, effect, material, node.
        StringBuilder[] parts = {new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder()};
        for (String mesh : meshes) {
            String[] p = mesh.split("\\|");
            // A comma goes before each piece except the first in its builder, so the result is a
            // JSON array body.
            for (int i = 0; i < 4; i++) parts[i].append(parts[i].length() == 0 ? "" : ",").append(p[i]);
        }
        // The camera node "eye" at (0,0,10) always follows the mesh nodes, and tests insert extra
        // nodes by matching the text ,{"id":"eye".
        return "{\"coarchive\":[{\"id\":\"c\",\"comodel\":{\"id\":\"model\",\"asset\":{\"unit\":{\"name\":\"meter\",\"meter\":1},\"up_axis\":\"Y_UP\"},"
                + "\"library_geometries\":[{\"id\":\"g\",\"geometry\":[" + parts[0] + "]}],"
                + "\"library_effects\":[{\"id\":\"e\",\"effect\":[" + parts[1] + "]}],"
                + "\"library_materials\":[{\"id\":\"m\",\"material\":[" + parts[2] + "]}],"
                + "\"library_cameras\":[{\"id\":\"k\",\"camera\":[{\"id\":\"cam\",\"optics\":{\"technique_common_optics\":{\"perspective\":"
                + "{\"yfov\":45,\"aspect_ratio\":1,\"znear\":0.1,\"zfar\":100}}}}]}],"
                + "\"library_visual_scenes\":[{\"id\":\"v\",\"visual_scene\":[{\"id\":\"scene\",\"name\":\"Scene\",\"node\":[" + parts[3]
                + ",{\"id\":\"eye\",\"transform\":[{\"translate\":{\"data\":[0,0,10]}}],\"instance_camera\":[{\"url\":\"#cam\"}]}]}]}],"
                + "\"scene\":{\"instance_visual_scene\":{\"url\":\"#scene\"}}}}]}";
    }

    static File write(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        // The gzip stream wraps the file stream, so closing it writes the gzip trailer and also
        // closes the file.
        if (file.getName().endsWith(".gz")) out = new GZIPOutputStream(out);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
        return file;
    }
}
