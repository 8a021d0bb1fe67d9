package com.velveria.tftpad.library.collada;

import java.io.IOException;

/**
 * Texture reference. Both fields default to "" rather than null.
 */
public final class TextureValue extends ParamValue2 {
    private String texture = "";
    private String texcoord = "";

    @Override
    public final void readValue(final com.a.a.a.a reader) throws IOException {
        reader.d();
        while (reader.f()) {
            final String name = reader.h();
            if (name.equals("texture")) {
                this.texture = reader.i();
            } else if (name.equals("texcoord")) {
                this.texcoord = reader.i();
            } else {
                reader.n();
            }
        }
        reader.e();
    }

    /**
     * The id is the texture name, not the texcoord.
     */
    @Override
    public final String getId() {
        return this.texture;
    }
}
