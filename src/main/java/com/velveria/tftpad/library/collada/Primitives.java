/*
 * Parses one primitive block of a mesh (its count, material, attribute inputs and 16-bit index
 * data) and later binds those indices and the inputs' float sources onto an IndexedMesh for
 * drawing. parse must run first, and subclasses set stride before it so the expected index total
 * can be computed. bindSources then resolves each input to a Source through the ledger or the
 * owning mesh, caches its float buffer and hands indices and attributes to the target.
 * hasPositionInput reports whether binding can yield positioned geometry, and indices come either
 * from memory or from the file at indexPath.
 */
package com.velveria.tftpad.library.collada;

import android.opengl.GLES20;

import com.velveria.tftpad.library.scenegraph.FloatBufferCache;
import com.velveria.tftpad.library.scenegraph.IndexedMesh;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Primitives extends BaseNode {
    /**
     * Number of primitives from the "count" field; multiplied by stride to give the expected index
     * total.
     */
    private int count = 0;
    String material = "";
    /**
     * TextureBinding entries from the most recent "input" array; null when none were read or the
     * read was interrupted.
     */
    protected List inputs = null;
    /**
     * Index data from parse. It is released after a successful bindSources, once the target holds
     * it.
     */
    private ShortBuffer indices = null;
    protected IndexedMesh geometry = null;
    /**
     * Indices per primitive, set by subclasses. Zero sends parse down the unsized list path.
     */
    protected int stride = 0;
    /**
     * File holding the indices, loaded by bindSources when no in-memory indices exist.
     */
    private String indexPath = null;

    /**
     * Reads one primitive object field by field. After the ledger reports an interruption, each
     * remaining field goes to reader.skipValue() instead of being parsed. Presized index reading
     * uses stride times count, so "count" and the subclass stride must be set before "data"
     * arrives.
     */
    public final void parse(final SceneNode ledger) throws IOException {
        final com.a.a.a.a reader = ledger.getReader();
        // When the ledger reports visible, the "data" field is skipped rather than read.
        final boolean skipNewArrays = ledger.isVisible();
        reader.beginObject();
        while (reader.hasNext()) {
            if (ledger.isInterrupted()) {
                reader.skipValue();
            } else {
                final String name = reader.nextName();
                if (name.equals("id")) {
                    this.id = reader.nextString();
                } else if (name.equals("count")) {
                    this.count = reader.nextInt();
                } else if (name.equals("material")) {
                    this.material = reader.nextString();
                } else if (name.equals("input")) {
                    reader.beginArray();
                    List inputs = null;
                    while (reader.hasNext()) {
                        TextureBinding input = new TextureBinding();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            final String innerName = reader.nextName();
                            if (innerName.equals("offset")) {
                                input.index = reader.nextInt();
                            } else if (innerName.equals("semantic")) {
                                input.name = reader.nextString();
                                // Reassigning each known semantic to its string literal makes it
                                // the interned constant, so the identity comparisons in
                                // hasPositionInput and bindSources match. Any other semantic stays
                                // a separate string and never matches.
                                if (input.name.equals("POSITION")) {
                                    input.name = "POSITION";
                                } else if (input.name.equals("NORMAL")) {
                                    input.name = "NORMAL";
                                } else if (input.name.equals("COLOR")) {
                                    input.name = "COLOR";
                                } else if (input.name.equals("TEXCOORD")) {
                                    input.name = "TEXCOORD";
                                }
                            } else if (innerName.equals("source")) {
                                // "source" is later looked up as a ledger element, while "ref" is
                                // looked up in the mesh's sourcesById.
                                input.sid = reader.nextString();
                            } else if (innerName.equals("ref")) {
                                input.target = reader.nextString();
                            } else if (innerName.equals("set")) {
                                input.count = reader.nextInt();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        if (inputs == null) {
                            inputs = new ArrayList<TextureBinding>();
                        }
                        inputs.add(input);
                    }
                    reader.endArray();
                    // A later "input" array replaces an earlier one. An interruption seen after
                    // reading discards the new list and keeps the old.
                    if (inputs != null && !ledger.isInterrupted()) {
                        this.inputs = new ArrayList<TextureBinding>(inputs);
                    }
                } else if (!skipNewArrays && name.equals("data") && !ledger.isInterrupted()) {
                    // Example: stride 3 and count 4 give 12 indices. A zero in either factor takes
                    // the unsized list path below.
                    final int indexCount = this.stride * this.count;
                    try {
                        if (indexCount != 0) {
                            // isSkipped selects a direct native-order buffer; otherwise the
                            // indices go into a heap short array.
                            if (ledger.isSkipped()) {
                                // Two bytes per 16-bit index, so 12 indices need 24 bytes.
                                final int bytes = indexCount * (16 / 8);
                                ByteBuffer indexBuffer;
                                // A direct buffer is allocated only while no indices are held.
                                // Otherwise the value goes to reader.skipValue().
                                if (this.indices == null) {
                                    indexBuffer = ByteBuffer.allocateDirect(bytes);
                                } else {
                                    indexBuffer = null;
                                }
                                if (indexBuffer != null) {
                                    indexBuffer.order(ByteOrder.nativeOrder());
                                    readShortsInto(reader, indexBuffer);
                                    // A position short of the expected bytes means fewer values
                                    // arrived than count promised. The buffer is dropped and
                                    // this.indices stays null, since this branch only runs when it
                                    // was null.
                                    if (indexBuffer.position() != bytes) {
                                        indexBuffer.clear();
                                        indexBuffer = null;
                                    } else {
                                        // Rewinding lets asShortBuffer view the data from the
                                        // first index.
                                        indexBuffer.position(0);
                                    }
                                    if (indexBuffer != null) {
                                        this.indices = null;
                                        SceneNode.isDebugEnabled();
                                        this.indices = indexBuffer.asShortBuffer();
                                    }
                                } else {
                                    reader.skipValue();
                                    final String message = ">>>> Unable to allocate " + indexCount + " short <<<<\n";
                                }
                            } else {
                                // The heap array is wrapped only when exactly indexCount values
                                // were read. A short read leaves this.indices unchanged. A failed
                                // allocation sends the value to reader.skipValue().
                                boolean allocationOK = false;
                                try {
                                    final short[] values = new short[indexCount];
                                    allocationOK = true;
                                    // readShorts returns how many values it read, and only an
                                    // exact match is wrapped.
                                    if (readShorts(reader, values) == indexCount) {
                                        this.indices = ShortBuffer.wrap(values);
                                    }
                                } catch (OutOfMemoryError outOfMemoryError) {
                                    outOfMemoryError.printStackTrace();
                                }
                                // Once the array exists, readShorts has already consumed the
                                // value. Skipping happens only when the allocation itself failed.
                                if (!allocationOK) {
                                    reader.skipValue();
                                    final String message = ">>>> unable to allocate " + indexCount + " shorts <<<<\n";
                                }
                            }
                        } else {
                            // without a known index count the values are collected first
                            final List<Short> accu = new ArrayList<Short>();
                            readShortList(reader, accu);
                            final int size = accu.size();
                            // An empty list leaves this.indices as it was, and continue just moves
                            // on to the next field.
                            if (size <= 0) {
                                continue;
                            }
                            try {
                                final short[] array = new short[size];
                                for (int i = 0; i < size; ++i) {
                                    array[i] = accu.get(i);
                                }
                                this.indices = ShortBuffer.wrap(array);
                            } catch (OutOfMemoryError outOfMemoryError) {
                                outOfMemoryError.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        this.indices = null;
                        throw e;
                    }
                } else {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * True only when some input has the POSITION semantic and indices are available in memory or
     * through indexPath. A null or empty input list gives false.
     */
    protected boolean hasPositionInput() {
        boolean result = false;
        if (this.inputs == null || this.inputs.size() == 0) {
            result = false;
        } else {
            final Iterator iterator = this.inputs.iterator();
            while (iterator.hasNext()) {
                if (((TextureBinding) iterator.next()).name == "POSITION") {
                    result = true;
                    break;
                }
            }
        }
        return result && (this.indices != null || this.indexPath != null);
    }

    /**
     * Attaches indices and attribute caches to target. A point target proceeds even without
     * indices. Returns true only when target.computeBounds() succeeds.
     */
    protected final boolean bindSources(final SceneNode ledger, final Mesh mesh, final IndexedMesh target) {
        boolean ok = false;
        if (target == null) {
            return false;
        }
        // Point primitives can bind attributes without any index data.
        final boolean deferred = target.kind == GLES20.GL_POINTS;
        if ((this.indices != null || this.indexPath != null || deferred) && !ledger.isInterrupted()) {
            ShortBuffer indexBuffer;
            // In-memory indices take priority. Otherwise indexPath is loaded if the file exists,
            // and the loaded buffer is kept in this.indices.
            if (this.indices != null) {
                indexBuffer = this.indices;
            } else {
                if (this.indices == null) {
                    boolean exists = false;
                    if (this.indexPath != null) {
                        exists = new File(this.indexPath).exists();
                    }
                    if (exists) {
                        final ShortBuffer loaded = loadShortBuffer(this.indexPath);
                        if (loaded != null) {
                            this.indices = loaded;
                        }
                    }
                }
                indexBuffer = this.indices;
            }
            boolean hasIndices = false;
            if (indexBuffer != null || deferred) {
                if (indexBuffer != null) {
                    final ShortBuffer tmpIndices = indexBuffer;
                    if (tmpIndices != null) {
                        // A direct buffer also serves as indexCopy, while heap indices leave
                        // indexCopy null.
                        if (tmpIndices.isDirect()) {
                            target.indices = tmpIndices;
                            target.indexCopy = tmpIndices;
                        } else {
                            target.indices = tmpIndices;
                            target.indexCopy = null;
                        }
                        // count becomes the number of indices, for example 12 in the four-triangle
                        // case.
                        target.count = tmpIndices.limit();
                    } else {
                        target.indices = null;
                        target.indexCopy = null;
                        target.count = -1;
                    }
                    hasIndices = true;
                }
                if (hasIndices || deferred) {
                    if (this.inputs != null) {
                        for (final TextureBinding input : (List<TextureBinding>) this.inputs) {
                            if (ledger.isInterrupted()) {
                                break;
                            }
                            // A binding is resolved once and reused on later calls. A non-empty
                            // source name is looked up as a ledger element; otherwise ref is
                            // looked up in the mesh's sourcesById. When neither finds anything,
                            // the binding stays null and the input is skipped.
                            if (input.binding == null) {
                                if (input.sid.length() != 0) {
                                    input.binding = (Source) ledger.getElement(input.sid);
                                } else if (input.target.length() != 0 && mesh != null) {
                                    if (mesh.sourcesById == null || mesh.sourcesById.isEmpty()) {
                                        input.binding = null;
                                    } else {
                                        input.binding = (Source) mesh.sourcesById.get(input.target);
                                    }
                                }
                            }
                            final Source source = input.binding;
                            if (source == null) {
                                continue;
                            }
                            // The FloatBufferCache is built once from the source's float array and
                            // stored on the Source, so every input sharing that source gets the
                            // same cache. A source without a float array yields no cache and is
                            // skipped.
                            FloatBufferCache cache = source.buffer;
                            if (cache == null) {
                                if (source.buffer == null) {
                                    FloatBuffer buffer = null;
                                    if (source.floatArray != null) {
                                        buffer = source.floatArray.getBuffer();
                                    }
                                    if (buffer != null) {
                                        source.buffer = new FloatBufferCache(buffer);
                                    }
                                }
                                cache = source.buffer;
                            }
                            if (cache == null) {
                                continue;
                            }
                            final String semantic = input.name;
                            // Identity comparison works because parse replaced these names with
                            // literals. Inputs with any other semantic are left unbound.
                            if (semantic == "POSITION") {
                                target.vertices = cache;
                            } else if (semantic == "NORMAL") {
                                target.normals = cache;
                            } else if (semantic == "TEXCOORD") {
                                target.texCoords = cache;
                            } else if (semantic != "COLOR") {
                                continue;
                            } else {
                                target.colors = cache;
                            }
                        }
                    }
                    // The target builds its index buffer and this object drops its index reference
                    // only when bounds compute. After that, a repeat call can bind only through
                    // indexPath or a point target.
                    if (target.computeBounds()) {
                        target.ensureIndexBuffer(true);
                        this.indices = null;
                        ok = true;
                    }
                }
            }
        }
        return ok;
    }

    public final IndexedMesh getGeometry() {
        return this.geometry;
    }
}
