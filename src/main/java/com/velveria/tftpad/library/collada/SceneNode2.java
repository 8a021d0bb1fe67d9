/*
 * Builds one node of a scene tree from the scene reader, recursing into child nodes, and later
 * links and draws that tree. parse records geometry, node, annotation and camera instances plus
 * children, and registers each node under '#'+id so url lookups can find it. resolve uses those
 * lookups to attach referenced nodes, and gathers the items that geometry and annotation instances
 * produce into pendingItems. render walks the tree, composing transforms on the scene's matrix
 * stack and passing a visibility mask and material override down to the children. The calls are
 * expected in that order, and each loop stops early once the scene reports an interruption.
 */
package com.velveria.tftpad.library.collada;

import com.velveria.tftpad.library.scenegraph.MeshInstance;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SceneNode2 extends BaseNode {
    /**
     * Camera instances; both resolve and resolveChildren resolve them.
     */
    public List cameraInstances = null;
    /**
     * Kept only when the transform entry held at least one transform.
     */
    public NodeTransforms transform = null;
    /**
     * When set, its transform replaces this node's own in render, and its visibility and first
     * material feed into the mask and the override.
     */
    public InstanceReference instanceNode = null;
    private List geometryInstances = null;
    private List children = null;
    /**
     * Url references to other nodes. A node with no children, geometry or annotations is treated
     * by resolve and render as a pure reference to these.
     */
    private List nodeInstances = null;
    private List annotations = null;
    private NodeInstance visibility = null;
    /**
     * Mesh instances gathered during resolve from geometry and annotation instances, and handed to
     * the scene by applyItems.
     */
    private List pendingItems = null;

    public final void parse(SceneNode scene) throws IOException {
        try {
            boolean leaf = false;
            com.a.a.a.a reader = scene.getReader();
            boolean skipAnnotations = scene.skipsAnnotations();
            SceneNode.isSupported();
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("id")) {
                    this.id = reader.nextString();
                    // Registered under '#'+id, the same form the url lookups in resolve use.
                    scene.putElement("#" + this.id, this);
                } else if (key.equals("visibility_attributes")) {
                    this.visibility = new NodeInstance();
                    try {
                        this.visibility.read(scene);
                    } catch (IOException ex2) {
                        this.visibility = null;
                    }
                } else if (key.equals("transform") && this.transform == null) {
                    NodeTransforms item = new NodeTransforms();
                    try {
                        item.read(scene);
                        if (item.transforms != null && item.transforms.size() != 0) {
                            leaf = true;
                        }
                        if (leaf) {
                            this.transform = item;
                        }
                    } catch (IOException ex) {
                        throw ex;
                    }
                } else if (key.equals("instance_geometry") && !scene.isInterrupted()) {
                    List list = null;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        MaterialLoader instance = new MaterialLoader();
                        try {
                            instance.parse(scene);
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(instance);
                        } catch (IOException ex3) {
                            throw ex3;
                        }
                    }
                    reader.endArray();
                    // An empty array, or an interruption by the time the array ends, leaves the
                    // field null; otherwise a copy of the collected list is stored.
                    if (list != null && !scene.isInterrupted()) {
                        this.geometryInstances = new ArrayList(list);
                    }
                } else if (key.equals("instance_node") && !scene.isInterrupted()) {
                    List list = null;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        TextureSource instance = new TextureSource();
                        try {
                            // Node references are read straight from the reader as urls, not
                            // parsed through the scene.
                            instance.readUrl(reader);
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(instance);
                        } catch (IOException ex4) {
                            throw ex4;
                        }
                    }
                    reader.endArray();
                    if (list != null && !scene.isInterrupted()) {
                        this.nodeInstances = new ArrayList(list);
                    }
                } else if (!skipAnnotations && key.equals("instance_annotation") && !scene.isInterrupted()) {
                    List list = null;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ModelLoader instance = new ModelLoader();
                        try {
                            instance.parse(scene);
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(instance);
                        } catch (IOException ex5) {
                            throw ex5;
                        }
                    }
                    reader.endArray();
                    if (list != null && !scene.isInterrupted()) {
                        this.annotations = new ArrayList(list);
                    }
                } else if (key.equals("instance_camera") && !scene.isInterrupted()) {
                    List list = null;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ResourceLoader instance = new ResourceLoader();
                        try {
                            instance.load(scene);
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(instance);
                        } catch (IOException ex6) {
                            throw ex6;
                        }
                    }
                    reader.endArray();
                    if (list != null && !scene.isInterrupted()) {
                        this.cameraInstances = new ArrayList(list);
                    }
                } else if (key.equals("node") && !scene.isInterrupted()) {
                    List list = null;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        SceneNode2 instance = new SceneNode2();
                        try {
                            // Children parse with the same scene, so their ids are registered too.
                            instance.parse(scene);
                            if (list == null) {
                                list = new ArrayList();
                            }
                            list.add(instance);
                        } catch (IOException ex7) {
                            throw ex7;
                        }
                    }
                    reader.endArray();
                    if (list != null && !scene.isInterrupted()) {
                        this.children = new ArrayList(list);
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Throwable thrown) {
            // Rethrows any failure unwrapped, IOException included.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Appends each annotation's resolved items to pendingItems, or to a fresh list when there is
     * none. A copy is stored only if the list ends up non-empty.
     */
    private void collectAnnotations(SceneNode scene) {
        if (this.annotations != null) {
            List out = this.pendingItems;
            if (out == null) {
                out = new ArrayList();
            }
            for (ModelLoader instance : (List<ModelLoader>) this.annotations) {
                if (scene.isInterrupted()) {
                    break;
                }
                instance.resolve(scene, out);
            }
            if (out.size() != 0) {
                this.pendingItems = new ArrayList(out);
            }
        }
    }

    /**
     * A node with no children, geometry or annotations only follows its node references. Each
     * unresolved url is looked up, with a fallback between merged and plain ids, and the node
     * found is resolved in turn. Any other node, unless the scene reports isLeaf, resolves its
     * geometry into pendingItems, then its annotations, then its children. Camera instances are
     * resolved in both cases.
     */
    public final void resolve(SceneNode scene) {
        if (this.children == null && this.geometryInstances == null && this.annotations == null) {
            if (this.nodeInstances != null) {
                for (TextureSource instance : (List<TextureSource>) this.nodeInstances) {
                    if (scene.isInterrupted()) {
                        break;
                    }
                    if (instance.source == null) {
                        instance.source = (SceneNode2) scene.getElement(instance.url);
                        if (instance.source == null) {
                            // Example: if '#Merged-Box' is not found, '#Box' is tried; if '#Box'
                            // is not found, '#Merged-Box' is tried. A url that is only '#' gets no
                            // fallback lookup.
                            if (instance.url.contains("#Merged-") && instance.url.length() > 8) {
                                instance.source = (SceneNode2) scene.getElement("#" + instance.url.substring(8, instance.url.length()));
                            } else if (instance.url.length() > 1) {
                                instance.source = (SceneNode2) scene.getElement("#Merged-" + instance.url.substring(1, instance.url.length()));
                            }
                        }
                    }
                    if (instance.source != null) {
                        instance.source.resolve(scene);
                    }
                }
            }
        } else if (!scene.isLeaf()) {
            if (this.geometryInstances != null) {
                List out = this.pendingItems;
                if (out == null) {
                    out = new ArrayList();
                }
                for (MaterialLoader instance2 : (List<MaterialLoader>) this.geometryInstances) {
                    if (scene.isInterrupted()) {
                        break;
                    }
                    // Each geometry instance adds its items to the shared list, so items
                    // accumulate across instances and across repeated resolve calls.
                    instance2.resolve(scene, out);
                }
                if (out.size() != 0) {
                    this.pendingItems = new ArrayList(out);
                }
            }
            collectAnnotations(scene);
            if (this.children != null) {
                for (SceneNode2 instance3 : (List<SceneNode2>) this.children) {
                    if (scene.isInterrupted()) {
                        break;
                    }
                    instance3.resolve(scene);
                }
            }
        }
        if (this.cameraInstances != null) {
            for (ResourceLoader instance4 : (List<ResourceLoader>) this.cameraInstances) {
                if (scene.isInterrupted()) {
                    break;
                }
                instance4.resolve(scene);
            }
        }
    }

    /**
     * Walks the child subtree resolving only camera instances, and leaves geometry, annotations
     * and node references untouched.
     */
    public final void resolveChildren(SceneNode scene) {
        if (this.children != null) {
            for (SceneNode2 instance : (List<SceneNode2>) this.children) {
                if (scene.isInterrupted()) {
                    break;
                }
                instance.resolveChildren(scene);
            }
        }
        if (this.cameraInstances != null) {
            for (ResourceLoader instance2 : (List<ResourceLoader>) this.cameraInstances) {
                if (scene.isInterrupted()) {
                    break;
                }
                instance2.resolve(scene);
            }
        }
    }

    /**
     * Acts only when the node is visible for overlay. Each pending mesh instance gets the current
     * override material and is passed to the scene's findTransform, which runs while this node's
     * transform is pushed, when it has one.
     */
    private void applyItems(SceneNode scene, boolean passthru, Material override) {
        if (passthru && this.pendingItems != null) {
            for (MeshInstance mi : (List<MeshInstance>) this.pendingItems) {
                mi.setOverrideState(override);
                scene.findTransform(mi);
            }
        }
    }

    /**
     * Returns true when any child or referenced node's render returned true; this node's own items
     * do not affect the result.
     */
    public final boolean render(SceneNode scene, int passthru, Material override) {
        boolean check = false;
        boolean overlay;
        if (this.children == null && this.geometryInstances == null && this.annotations == null) {
            if (this.nodeInstances == null) {
                return false;
            }
            for (TextureSource instance : (List<TextureSource>) this.nodeInstances) {
                // Referenced nodes render with an unset mask and no override, so neither this
                // node's visibility nor its material reaches them.
                if (instance.source != null ? instance.source.render(scene, -1, null) : false) {
                    check = true;
                }
            }
            return check;
        }
        // Visibility state: -1 unset, 0 hidden, 1 visible
        int mask;
        // An instance with visibility attributes gives 1 when visible and 0 when hidden; otherwise
        // the instance leaves the mask unset.
        if (this.instanceNode != null && this.instanceNode.visibility != null) {
            mask = (this.instanceNode.visibility != null ? this.instanceNode.visibility.visible : true) ? 1 : 0;
        } else {
            mask = -1;
        }
        // Combines this mask with the parent's: when this one is unset it takes the parent's
        // value, and a parent value of 0 turns a visible 1 into 0. Examples: instance 1 with
        // parent 0 gives 0; instance 0 with parent 1 stays 0; instance unset with parent 1 gives
        // 1; both unset stays -1.
        if (mask == -1 || passthru != -1) {
            if (mask == -1 && passthru != -1) {
                mask = passthru;
            } else if (mask != -1 && passthru != -1) {
                if (passthru <= 0 && mask == 1) {
                    mask = 0;
                }
            } else {
                mask = -1;
            }
        }
        // If the mask is still unset, this node's own visibility attributes decide it and pass the
        // result on to the children; with no attributes the mask stays -1 and the node's items are
        // still applied.
        if (mask == -1) {
            if (this.visibility == null) {
                mask = -1;
            } else if (this.visibility.visible) {
                mask = 1;
            } else {
                mask = 0;
            }
            overlay = mask == -1 || mask > 0;
        } else {
            overlay = mask == 1;
        }
        final InstanceReference ref = this.instanceNode;
        // The instance's transform takes precedence over the node's own.
        NodeTransforms use = ref != null ? ref.transform : null;
        if (use == null) {
            use = this.transform;
        }
        Material mat = null;
        // The first linked material of the instance's visibility replaces the inherited override
        // for this node and its children.
        if (this.instanceNode != null && this.instanceNode.visibility != null && this.instanceNode.visibility.material != null && this.instanceNode.visibility.material.instances != null && !this.instanceNode.visibility.material.instances.isEmpty()) {
            mat = ((ResourceLink) this.instanceNode.visibility.material.instances.get(0)).resource;
        }
        if (mat != null) {
            override = mat;
        }
        if (use != null) {
            // Items and children run between push and pop, so their transforms compose under this
            // node's, and the stack returns to its prior state afterwards.
            scene.pushMatrix(use);
            applyItems(scene, overlay, override);
            if (this.children != null) {
                for (SceneNode2 instance2 : (List<SceneNode2>) this.children) {
                    if (instance2.render(scene, mask, override)) {
                        check = true;
                    }
                }
            }
            scene.popMatrix();
        } else {
            applyItems(scene, overlay, override);
            if (this.children != null) {
                for (SceneNode2 instance3 : (List<SceneNode2>) this.children) {
                    if (instance3.render(scene, mask, override)) {
                        check = true;
                    }
                }
            }
        }
        return check;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
