package com.velveria.tftpad.library.collada;

import java.io.IOException;

/**
 * Reads a camera's optics block, keeping the first orthographic or perspective projection found.
 */
public final class OpticsReader extends ArrayReader {
    public ParamValue optics = null;

    public final void parse(SceneNode scene) throws IOException {
        com.a.a.a.a reader = scene.getReader();
        reader.d();
        while (reader.f()) {
            if (reader.h().equals("technique_common_optics")) {
                reader.d();
                while (reader.f()) {
                    String key = reader.h();
                    ParamValue optics = key.equals("orthographic") ? new OrthographicProjection() : key.equals("perspective") ? new PerspectiveProjection() : null;
                    if (optics == null) {
                        reader.n();
                    } else {
                        try {
                            optics.parse(scene);
                            // A later successful projection does not replace the first one.
                            if (this.optics == null) {
                                this.optics = optics;
                            }
                        } catch (IOException ex) {
                            // A projection that fails to parse discards any projection kept so
                            // far.
                            this.optics = null;
                        }
                    }
                }
                reader.e();
            } else {
                reader.n();
            }
        }
        reader.e();
    }
}
