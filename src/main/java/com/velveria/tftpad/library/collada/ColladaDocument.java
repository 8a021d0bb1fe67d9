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
                // A session that fails to parse clears session instead of failing the whole
                // document. The loop goes on with the next field.
                try {
                    if (this.session == null) {
                        this.session = new VisualScene();
                    }
                    this.session.parse(ledger);
                } catch (IOException exception) {
                    this.session = null;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
