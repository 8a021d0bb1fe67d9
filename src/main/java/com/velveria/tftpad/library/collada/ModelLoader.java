/*
 * Parses an object for a url and an optional bind_material, and on resolve fetches the url from
 * the node as a SceneObject whose mesh is resolved and then asked to collect primitives into
 * effectPool using the binding. parse has to come first so url is set. The lookup runs only while
 * binding is null: once found, later resolve calls return at once, but a miss leaves binding null
 * and is tried again. An interrupted node or a null mesh skips the mesh work.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.List;

public final class ModelLoader extends ArrayReader {
    private SceneObject binding = null;
    private BindMaterial material = null;
    private String url = "";

    public ModelLoader() {}

    public final void parse(SceneNode model) throws IOException {
        com.a.a.a.a reader = model.getReader();
        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("url")) {
                this.url = reader.nextString();
            } else if (nodeName.equals("bind_material")) {
                // A second bind_material key is read into the binding already created rather than
                // a fresh one.
                if (this.material == null) {
                    this.material = new BindMaterial();
                }
                try {
                    this.material.read(model);
                } catch (Throwable e) {
                    // a binding that failed to read is dropped before the error is passed on
                    if (e instanceof IOException) {
                        this.material = null;
                    }
                    throw e;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public final void resolve(SceneNode model, List effectPool) {
        if (this.binding == null) {
            this.binding = (SceneObject) model.getElement(this.url);
            if (this.binding != null) {
                resolveParent(this.binding, model);
                resolveMaterialBinding(this.binding, this.material, model, effectPool);
            }
        }
    }

    private static void resolveParent(SceneObject parent, SceneNode model) {
        if (parent.mesh != null && !model.isInterrupted()) {
            parent.mesh.resolve(model);
        }

    }

    private static void resolveMaterialBinding(SceneObject parent, BindMaterial material, SceneNode model, List effectPool) {
        if (parent.mesh != null && !model.isInterrupted()) {
            parent.mesh.collectPrimitives(model, material, effectPool);
        }

    }
}
