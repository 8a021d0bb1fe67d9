/*
 * Scans an optics object for its 'technique_common_optics' entry. For each 'orthographic' or
 * 'perspective' key found there, it builds the matching OrthographicProjection or
 * PerspectiveProjection and parses it from the same scene reader. Every other key, at either
 * level, is skipped.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class OpticsReader extends ArrayReader {
    public ParamValue optics = null;

    public final void parse(SceneNode scene) throws IOException {
        com.a.a.a.a reader = scene.getReader();
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.nextName().equals("technique_common_optics")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    ParamValue optics = key.equals("orthographic") ? new OrthographicProjection() : key.equals("perspective") ? new PerspectiveProjection() : null;
                    if (optics == null) {
                        reader.skipValue();
                    } else {
                        try {
                            optics.parse(scene);
                            // The first projection that parses successfully is kept; later ones
                            // are still read, which advances the reader, and then dropped.
                            if (this.optics == null) {
                                this.optics = optics;
                            }
                        } catch (IOException ex) {
                            // A failed parse is swallowed and clears any projection already kept,
                            // and the loop goes on with the next key.
                            this.optics = null;
                        }
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
