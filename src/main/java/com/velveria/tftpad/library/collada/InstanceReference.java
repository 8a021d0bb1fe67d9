/*
 * Reads one instance record (a url plus optional transform and visibility attributes) from the
 * scene's reader, and later resolves that url to a SceneNode2 registered in the scene. parse has
 * to run before resolve, because resolve looks up whatever url was read and the url is empty until
 * then. Any failure, IOException included, leaves parse unwrapped through sneakyThrow.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class InstanceReference extends ArrayReader {
    NodeInstance visibility = null;
    NodeTransforms transform = null;
    private String url = "";
    /**
     * Cached lookup result; once it is non-null, resolve does nothing more, including the material
     * step.
     */
    public SceneNode2 target = null;

    public final void parse(SceneNode scene) throws IOException {
        try {
            com.a.a.a.a reader = scene.getReader();
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("url")) {
                    this.url = reader.nextString();
                } else if (key.equals("transform")) {
                    this.transform = new NodeTransforms();
                    try {
                        this.transform.read(scene);
                    } catch (IOException ex) {
                        // A transform that failed partway through reading is dropped, so no
                        // half-read object stays reachable from this field.
                        this.transform = null;
                        throw ex;
                    }
                } else if (key.equals("visibility_attributes")) {
                    NodeInstance visibility = new NodeInstance();
                    try {
                        visibility.read(scene);
                    } catch (IOException ex2) {
                        throw ex2;
                    }
                    // Stored only after a successful read, so a failed read leaves the previous
                    // value in place.
                    this.visibility = visibility;
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void resolve(SceneNode scene) {
        if (this.target == null) {
            this.target = (SceneNode2) scene.getElement(this.url);
            // Fallback for merged ids: '#Merged-' is eight characters long, so '#Merged-Box'
            // becomes a lookup of '#Box'. The substring assumes the prefix sits at the start of
            // the url.
            if (this.target == null && this.url.contains("#Merged-") && this.url.length() > 8) {
                this.target = (SceneNode2) scene.getElement("#" + this.url.substring(8, this.url.length()));
            }
            if (this.visibility != null && this.visibility.material != null) {
                this.visibility.material.resolve(scene);
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
