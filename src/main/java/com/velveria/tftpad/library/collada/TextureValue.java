/*
 * Reads a texture reference object, keeping its texture and texcoord strings (empty when absent).
 * getId exposes the texture name as this value's identifier.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class TextureValue extends ParamValue2 {
    private String texture = "";
    private String texcoord = "";

    @Override
    public final void readValue(final com.a.a.a.a reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("texture")) {
                this.texture = reader.nextString();
            } else if (name.equals("texcoord")) {
                this.texcoord = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    @Override
    public final String getId() {
        return this.texture;
    }
}
