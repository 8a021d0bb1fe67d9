/*
 * Keeps only the url from a parsed object, and in resolve looks it up in the node as a Camera. The
 * public resource field stays null until a lookup finds something, and resolve does not replace it
 * once set.
 */
package com.velveria.tftpad.library.collada;

public final class ResourceLoader extends ArrayReader {

    public Camera resource = null;
    private String url = "";

    public ResourceLoader() {
    }

    public final void load(SceneNode node) throws java.io.IOException {
        com.a.a.a.a reader = node.getReader();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("url")) {
                this.url = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public final void resolve(SceneNode node) {
        if (this.resource == null) {
            this.resource = (Camera) node.getElement(this.url);
        }
    }
}
