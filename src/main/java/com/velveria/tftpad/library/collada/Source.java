/*
 * Parses a float source from the ledger's reader and registers it under "#" plus its id, so
 * primitive inputs can find it. It holds the parsed float array plus a FloatBufferCache that
 * Primitives.bindSources builds on first use. Depending on which geometry kinds the ledger skips,
 * certain ids mark the source discardable, which stops it from storing its id, registering and
 * reading its array.
 */
package com.velveria.tftpad.library.collada;

import com.velveria.tftpad.library.scenegraph.FloatBufferCache;
import java.io.IOException;

public final class Source extends BaseNode {
    FloatArraySource floatArray = null;
    boolean isSid = false;
    /**
     * Filled by Primitives.bindSources on first use, then shared by all inputs bound to this
     * source.
     */
    FloatBufferCache buffer = null;

    public final void parse(final SceneNode ledger) throws IOException {
        final com.a.a.a.a reader = ledger.getReader();
        // Ids containing "Source-WPositions" are discarded when lines and vertices are skipped.
        // Ids containing "Source-TPositions", "Source-Normals" or "Source-Data" are discarded when
        // triangles are skipped.
        final boolean protectArrays = ledger.skipsLines() && ledger.skipsVertices();
        final boolean skipDiscardable = ledger.skipsTriangles();
        boolean discardable = false;
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("id") || name.equals("sid")) {
                final String sourceId = reader.nextString();
                // once a source is marked discardable it stays so
                if ((protectArrays || skipDiscardable)
                        && ((protectArrays && sourceId.contains("Source-WPositions"))
                        || (skipDiscardable
                            && (sourceId.contains("Source-TPositions")
                                || sourceId.contains("Source-Normals")
                                || sourceId.contains("Source-Data"))))) {
                    // Because the test runs as each id field arrives, a float32_array placed
                    // before the id is still read.
                    discardable = true;
                }
                if (!discardable) {
                    this.id = sourceId;
                    // Only "id" registers the source with the ledger. A "sid" sets the id and
                    // isSid without registering.
                    if (!name.equals("id")) {
                        if (name.equals("sid")) {
                            this.isSid = true;
                        }
                    } else {
                        ledger.putElement("#" + this.id, this);
                    }
                }
            } else if (!discardable && name.equals("float32_array") && !ledger.isInterrupted()) {
                try {
                    if (this.floatArray == null) {
                        this.floatArray = new FloatArraySource();
                    }
                    this.floatArray.readFloatArray(ledger);
                } catch (IOException e) {
                    this.floatArray = null;
                    throw e;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
