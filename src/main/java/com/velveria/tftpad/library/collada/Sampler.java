/*
 * Reads a sampler object from the ledger's reader. wrap_s and wrap_t are kept as strings,
 * instance_image's url becomes a ShapeRef, and all other fields are skipped.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class Sampler extends ArrayReader {
    /**
     * wrapS and wrapT stay null when their fields are absent.
     */
    public String wrapS;
    public String wrapT;
    public ShapeRef image;

    public Sampler() {
        this.image = null;
    }

    public final void parse(final SceneNode ledger) throws IOException {
        final com.a.a.a.a reader = ledger.getReader();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            // Each instance_image builds a fresh ShapeRef, so the last one wins. A missing url
            // leaves reference at its default.
            if (name.equals("instance_image")) {
                final ShapeRef ref = new ShapeRef();
                reader.beginObject();
                while (reader.hasNext()) {
                    final String innerName = reader.nextName();
                    if (innerName.equals("url")) {
                        ref.reference = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                this.image = ref;
            } else if (name.equals("wrap_s")) {
                this.wrapS = reader.nextString();
            } else if (name.equals("wrap_t")) {
                this.wrapT = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
