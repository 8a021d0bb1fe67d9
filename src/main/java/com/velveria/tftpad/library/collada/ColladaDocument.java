package com.velveria.tftpad.library.collada;

import java.io.IOException;

/**
 * Root document. "version" fills id and "settings" fills name.
 */
public final class ColladaDocument extends ElementBase {
    @Override
    protected final void parseContent(final SceneNode ledger) throws IOException {
        final com.a.a.a.a reader = ledger.getReader();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("version")) {
                this.id = reader.nextString();
            } else if (name.equals("settings")) {
                this.name = reader.nextString();
            } else if (name.equals("session")) {
                // A session that fails to parse clears parent instead of failing the whole
                // document. The loop goes on with the next field.
                try {
                    if (this.parent == null) {
                        this.parent = new VisualScene();
                    }
                    this.parent.parse(ledger);
                } catch (IOException exception) {
                    this.parent = null;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
