/*
 * Reads an object with a url and an optional bind_material, then resolve looks the url up in the
 * scene as a GeometryEntry, lets its mesh resolve itself and gathers primitives with the binding
 * into the caller's list. parse must run before resolve, because resolve uses url. resolve only
 * looks up while model is null, so a call after a successful lookup does nothing, while a failed
 * lookup is retried on the next call. Both mesh steps are skipped when the mesh is null or the
 * scene reports an interruption.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.List;

public final class MaterialLoader extends ArrayReader {
    private GeometryEntry model = null;
    private BindMaterial material = null;
    private String url = "";

    public MaterialLoader() {}

    public final void parse(SceneNode scene) throws IOException {
        com.a.a.a.a reader = scene.getReader();
        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("url")) {
                this.url = reader.nextString();
            } else if (nodeName.equals("bind_material")) {
                // A repeated bind_material key reads into the same binding object instead of a new
                // one.
                if (this.material == null) {
                    this.material = new BindMaterial();
                }
                try {
                    this.material.read(scene);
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

    public final void resolve(SceneNode scene, List materialList) {
        if (this.model == null) {
            this.model = (GeometryEntry) scene.getElement(this.url);
            if (this.model != null) {
                resolveParent(this.model, scene);
                resolveMaterialBinding(this.model, this.material, scene, materialList);
            }
        }
    }

    private static void resolveParent(GeometryEntry parent, SceneNode scene) {
        if (parent.mesh != null && !scene.isInterrupted()) {
            parent.mesh.resolve(scene);
        }

    }

    private static void resolveMaterialBinding(GeometryEntry parent, BindMaterial material, SceneNode scene, List materialList) {
        if (parent.mesh != null && !scene.isInterrupted()) {
            parent.mesh.collectPrimitives(scene, material, materialList);
        }

    }
}
