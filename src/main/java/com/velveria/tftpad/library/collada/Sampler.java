package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class Sampler extends ArrayReader {
    public String wrapS;
    public String wrapT;
    public ShapeRef image;

    public Sampler() {
        this.image = null;
    }

    /**
     * Reads a sampler object. wrapS and wrapT stay null when absent. Each instance_image replaces
     * the previous one, so the last one wins.
     */
    public final void parse(final SceneNode ledger) throws IOException {
        final com.a.a.a.a reader = ledger.getReader();
        reader.d();
        while (reader.f()) {
            final String name = reader.h();
            if (name.equals("instance_image")) {
                final ShapeRef ref = new ShapeRef();
                reader.d();
                while (reader.f()) {
                    final String innerName = reader.h();
                    if (innerName.equals("url")) {
                        ref.reference = reader.i();
                    } else {
                        reader.n();
                    }
                }
                reader.e();
                // The reference is stored even when the object had no url field.
                this.image = ref;
            } else if (name.equals("wrap_s")) {
                this.wrapS = reader.i();
            } else if (name.equals("wrap_t")) {
                this.wrapT = reader.i();
            } else {
                reader.n();
            }
        }
        reader.e();
    }
}
