/*
 * Parses a visual scene description (a coarchive reference, an optional home node and a list of
 * node links) and later resolves it against the ledger into a Controller. parse collects
 * BufferLink entries and drops unreadable or temporary ones. resolve looks up the controller and
 * resolves the home node first and the rest under static mode. It then sorts the render tree's
 * layers after the first, attaches the controller and restores the static flag.
 */
package com.velveria.tftpad.library.collada;

import com.google.gson.stream.JsonToken;
import com.velveria.tftpad.library.scenegraph.RenderModel;
import com.velveria.tftpad.library.scenegraph.SceneSurface;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class VisualScene extends ArrayReader {
    /**
     * Ledger element name of the Controller looked up in resolve.
     */
    private String coarchive = null;
    /**
     * Non-null after a successful lookup, which makes later resolve calls return at once.
     */
    Controller scene = null;
    /**
     * BufferLinks in document order, with home and visual_scene entries together; null if none
     * were kept.
     */
    private List nodes = null;

    /**
     * Returns null when no url was given or the node is marked temporary, so such entries never
     * reach the list.
     */
    private static BufferLink readNode(final SceneNode ledger, final boolean isHome) throws IOException {
        BufferLink node = null;
        final com.a.a.a.a reader = ledger.getReader();
        reader.beginObject();
        String link = null;
        String markups = null;
        float[] backgroundColor = null;
        boolean cameraExploration = false;
        boolean temporary = false;
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("url")) {
                link = reader.nextString();
            } else if (name.equals("markups_instance_node")) {
                markups = reader.nextString();
            } else if (name.equals("temporary")) {
                temporary = reader.nextBoolean();
            } else if (name.equals("background_color")) {
                // The color starts as opaque black {0, 0, 0, 1} before readFloats fills it.
                backgroundColor = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                readFloats(reader, backgroundColor);
            } else if (name.equals("camera_exploration")) {
                cameraExploration = reader.nextBoolean();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (link != null && !temporary) {
            node = new BufferLink(link, markups, backgroundColor, cameraExploration, isHome);
        }
        return node;
    }

    public final void parse(final SceneNode ledger) throws IOException {
        final com.a.a.a.a reader = ledger.getReader();
        reader.beginObject();
        List nodes = null;
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("coarchive")) {
                this.coarchive = reader.nextString();
            } else if (name.equals("home")) {
                // "home" is read only when the next token is BEGIN_OBJECT. Anything else goes to
                // reader.skipValue().
                if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                    reader.skipValue();
                } else {
                    BufferLink node = null;
                    // A node that fails to read is dropped, and parsing goes on with the next
                    // field.
                    try {
                        node = readNode(ledger, true);
                    } catch (IOException exception) {
                    }
                    if (node != null) {
                        nodes = ((nodes != null) ? nodes : new ArrayList<BufferLink>());
                        if (nodes != null) {
                            nodes.add(node);
                        }
                    }
                }
            } else if (name.equals("visual_scene")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    BufferLink node = null;
                    try {
                        node = readNode(ledger, false);
                    } catch (IOException exception2) {
                    }
                    if (node != null) {
                        nodes = ((nodes != null) ? nodes : new ArrayList<BufferLink>());
                        if (nodes != null) {
                            nodes.add(node);
                        }
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // An interrupted parse keeps no nodes.
        if (nodes != null && nodes.size() != 0 && !ledger.isInterrupted()) {
            this.nodes = new ArrayList(nodes);
        }
    }

    public final void resolve(final SceneNode ledger) {
        if (this.scene != null) {
            return;
        }
        if (this.coarchive == null) {
            return;
        }
        this.scene = (Controller) ledger.getElement(this.coarchive);
        if (this.scene == null) {
            return;
        }
        // Without nodes, the controller attaches directly and the static flag is left untouched.
        if (this.nodes == null || this.nodes.size() == 0) {
            this.scene.attach(ledger);
            return;
        }
        // the first home node is resolved before static mode is switched on
        boolean hasHome = false;
        for (final BufferLink n : (List<BufferLink>) this.nodes) {
            if (n.isHome) {
                n.resolve(ledger);
                hasHome = true;
                break;
            }
        }
        // Captured before setStatic(true), so the last line can restore it.
        final boolean isVolume = ledger.isLeaf();
        if (hasHome) {
            ledger.setStatic(true);
            for (final BufferLink node : (List<BufferLink>) this.nodes) {
                if (ledger.isInterrupted()) {
                    break;
                }
                // Home nodes are skipped in this pass. Only the first one was resolved above.
                if (node.isHome) {
                    continue;
                }
                node.resolve(ledger);
            }
        } else {
            ((BufferLink) this.nodes.get(0)).resolve(ledger);
            ledger.setStatic(true);
            for (int size = this.nodes.size(), i = 1; i < size && !ledger.isInterrupted(); ++i) {
                final BufferLink node2 = (BufferLink) this.nodes.get(i);
                if (node2 != null) {
                    node2.resolve(ledger);
                }
            }
        }
        if (ledger.getTree() != null) {
            final RenderModel tree = ledger.getTree();
            if (tree.layers != null) {
                tree.layers.trimToSize();
                final int layersLen = tree.layers.size();
                // the first layer keeps its place, the rest are sorted
                if (layersLen > 2) {
                    final List tmp = new ArrayList(layersLen - 1);
                    for (int j = 1; j < layersLen; ++j) {
                        tmp.add((SceneSurface) tree.layers.get(j));
                    }
                    Collections.sort(tmp);
                    // The sorted surfaces are written back into positions 1 to layersLen - 1.
                    for (int j = 0; j < layersLen - 1; ++j) {
                        final SceneSurface surface = (SceneSurface) tmp.get(j);
                        tree.layers.set(j + 1, surface);
                    }
                }
            }
        }
        this.scene.attach(ledger);
        // Static mode ends with the value isLeaf had before resolving began.
        ledger.setStatic(isVolume);
    }
}
