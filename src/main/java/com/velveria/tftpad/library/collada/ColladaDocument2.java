/*
 * Builds an in-memory scene document from the reader that a SceneNode supplies, then applies it to
 * that node. parse walks the top-level object and stores name and id. It builds the scene
 * reference and the asset's unit and up axis inline, and hands each library key to readLibrary,
 * which creates the matching library object and lets it parse from the same node. resolveBindings
 * relies on what parse stored: it resolves the scene link, shares the asset unit with the node's
 * tree and adds visual scenes as layers. renderScene then renders the nodes of the visual scene
 * that the link targets.
 */
package com.velveria.tftpad.library.collada;

import com.velveria.tftpad.library.scenegraph.RenderModel;
import com.velveria.tftpad.library.scenegraph.SceneSurface;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ColladaDocument2 extends BaseNode {
   /**
    * Each part below stays null until parse meets its key, so any of them may be absent after a
    * successful parse.
    */
   private String name;
   private SceneNodeRef sceneInstance;
   private Asset asset;
   /**
    * Holds the library_visual_scenes result; its libraries list gets one LibraryVisualScenes per
    * array element.
    */
   private LibraryAnimations visualScenes;
   private LibraryNodes nodes;
   private GeometryLibraries geometries;
   private EffectLibraries effects;
   private MaterialLibraries materials;
   private CameraSets cameras;
   private Techniques annotations;
   private ImageLibraries images;

   /**
    * Starting from reset gives a new document an empty name and every part null.
    */
   public ColladaDocument2() {
      this.reset();
   }

   /**
    * Clears the name and all parts but not the inherited id. readLibrary calls it on failure, so
    * one failing library also drops the scene, the asset and any libraries read before it.
    */
   private void reset() {
      this.name = "";
      this.sceneInstance = null;
      this.asset = null;
      this.visualScenes = null;
      this.nodes = null;
      this.geometries = null;
      this.effects = null;
      this.materials = null;
      this.cameras = null;
      this.annotations = null;
      this.images = null;
   }

   // Only called with the literal library names, so identity comparison is enough.
   private void readLibrary(String library, SceneNode node) throws IOException {
      // Does nothing once the node is interrupted.
      if(!node.isInterrupted()) {
         // Used only to skip a library name that matches none of the branches below.
         com.a.a.a.a reader = node.getReader();

         try {
            // The visual-scene library is a JSON array, and each element becomes one
            // LibraryVisualScenes entry. The list is created only on the first element, so an
            // empty array leaves scenes.libraries untouched.
            if(library == "library_visual_scenes") {
               // The field is set before the array is read, so a throw part-way through reaches
               // the catch below, which clears it through reset.
               this.visualScenes = new LibraryAnimations();
               LibraryAnimations scenes = this.visualScenes;
               com.a.a.a.a arrayReader = node.getReader();
               List list = null;
               arrayReader.beginArray();

               while(arrayReader.hasNext()) {
                  LibraryVisualScenes entry = new LibraryVisualScenes();
                  entry.parse(node);
                  if(list == null) {
                     list = new ArrayList();
                  }

                  list.add(entry);
               }

               arrayReader.endArray();
               if(list != null) {
                  scenes.libraries = new ArrayList(list);
               }
            } else if(library == "library_nodes") {
               this.nodes = new LibraryNodes();
               this.nodes.parse(node);
            } else if(library == "library_geometries") {
               this.geometries = new GeometryLibraries();
               this.geometries.parse(node);
            } else if(library == "library_cameras") {
               this.cameras = new CameraSets();
               this.cameras.parse(node);
            } else if(library == "library_effects") {
               this.effects = new EffectLibraries();
               this.effects.parse(node);
            } else if(library == "library_materials") {
               this.materials = new MaterialLibraries();
               this.materials.parse(node);
            } else if(library == "library_annotations") {
               this.annotations = new Techniques();
               this.annotations.parse(node);
            } else if(library == "library_images") {
               this.images = new ImageLibraries();
               this.images.parse(node);
            } else {
               reader.skipValue();
            }
         } catch (IOException e) {
            // Discards everything parsed so far, then rethrows so the caller's parse fails too.
            this.reset();
            throw e;
         }
      }
   }

   /**
    * Reads the document object key by key. The skip flags of annotations, cameras and images are
    * sampled once, before the loop, and hold for the whole object.
    */
   public final void parse(SceneNode node) throws IOException {
      com.a.a.a.a reader = node.getReader();
      boolean skipAnnotations = node.skipsAnnotations();
      boolean skipCameras = node.skipsCameras();
      SceneNode.isSupported();
      boolean skipImages = node.skipsImages();
      reader.beginObject();

      while(reader.hasNext()) {
         // Once interrupted, the remaining entries are not interpreted; each turn only calls
         // skipValue.
         if(node.isInterrupted()) {
            reader.skipValue();
         } else {
            String key = reader.nextName();
            if(key.equals("name")) {
               this.name = reader.nextString();
            } else if(key.equals("id")) {
               // id is the inherited BaseNode field, the one that reset leaves alone.
               this.id = reader.nextString();
            } else {
               // Only scene.instance_visual_scene.url is kept, as the link's name, and a repeated
               // instance_visual_scene replaces the earlier link. A failure here clears the scene
               // and rethrows, unlike the asset block below.
               if(key.equals("scene")) {
                  try {
                     this.sceneInstance = new SceneNodeRef();
                     SceneNodeRef scene = this.sceneInstance;
                     reader.beginObject();

                     while(reader.hasNext()) {
                        if(reader.nextName().equals("instance_visual_scene")) {
                           scene.node = new BufferLink();
                           BufferLink link = scene.node;
                           reader.beginObject();

                           while(reader.hasNext()) {
                              if(reader.nextName().equals("url")) {
                                 link.name = reader.nextString();
                              } else {
                                 reader.skipValue();
                              }
                           }

                           reader.endObject();
                        } else {
                           reader.skipValue();
                        }
                     }

                     reader.endObject();
                  } catch (IOException e) {
                     this.sceneInstance = null;
                     throw e;
                  }
                  // continue keeps this key away from the library checks further down.
                  continue;
               }

               if(key.equals("asset")) {
                  try {
                     // A failure anywhere in the asset is swallowed: asset becomes null and
                     // parsing goes on with the next key.
                     this.asset = new Asset();
                     Asset assetInfo = this.asset;
                     com.a.a.a.a assetReader = node.getReader();
                     assetReader.beginObject();

                     while(assetReader.hasNext()) {
                        String assetKey = assetReader.nextName();
                        if(assetKey.equals("unit")) {
                           try {
                              // A second unit key inside the same asset refills the existing Unit,
                              // so a name read from the first survives if the second has none.
                              if(assetInfo.unit == null) {
                                 assetInfo.unit = new Unit();
                              }

                              Unit unit = assetInfo.unit;
                              com.a.a.a.a unitReader = node.getReader();
                              unitReader.beginObject();

                              while(unitReader.hasNext()) {
                                 String unitKey = unitReader.nextName();
                                 if(unitKey.equals("name")) {
                                    unit.unitName = unitReader.nextString();
                                 } else if(unitKey.equals("meter")) {
                                    // meter is read as a double and narrowed to float.
                                    unit.meterScale = (float) unitReader.nextDouble();
                                 } else {
                                    unitReader.skipValue();
                                 }
                              }

                              unitReader.endObject();
                           } catch (IOException e) {
                              assetInfo.unit = null;
                           }
                        } else if(assetKey.equals("up_axis")) {
                           String axis = assetReader.nextString();
                           // Any other string, such as "x_up" in lower case, leaves upAxis
                           // unchanged.
                           if(axis.equals("X_UP")) {
                              assetInfo.upAxis = UpAxis.EUpAxis_X_UP;
                           } else if(axis.equals("Y_UP")) {
                              assetInfo.upAxis = UpAxis.EUpAxis_Y_UP;
                           } else if(axis.equals("Z_UP")) {
                              assetInfo.upAxis = UpAxis.EUpAxis_Z_UP;
                           }
                        } else {
                           assetReader.skipValue();
                        }
                     }

                     assetReader.endObject();
                  } catch (IOException e) {
                     this.asset = null;
                  }
                  continue;
               }

               // Literals are passed rather than key because readLibrary compares with ==; a
               // string built by the reader need not be the same object and would fall through to
               // skipValue.
               if(key.equals("library_visual_scenes")) {
                  this.readLibrary("library_visual_scenes", node);
               } else if(key.equals("library_nodes")) {
                  this.readLibrary("library_nodes", node);
               } else if(key.equals("library_geometries")) {
                  this.readLibrary("library_geometries", node);
               } else if(key.equals("library_effects")) {
                  this.readLibrary("library_effects", node);
               } else if(key.equals("library_materials")) {
                  this.readLibrary("library_materials", node);
               } else if(!skipCameras && key.equals("library_cameras")) {
                  this.readLibrary("library_cameras", node);
               } else if(!skipAnnotations && key.equals("library_annotations")) {
                  this.readLibrary("library_annotations", node);
               } else if(!skipImages && key.equals("library_images")) {
                  this.readLibrary("library_images", node);
               } else {
                  reader.skipValue();
               }
            }
         }
      }

      reader.endObject();
   }

   /**
    * Nothing happens when parse found no scene key, not even the unit copy.
    */
   public final void resolveBindings(SceneNode node) {
      if(this.sceneInstance != null && !node.isInterrupted()) {
         SceneNodeRef scene = this.sceneInstance;
         if(scene.node != null && !node.isInterrupted()) {
            scene.node.resolve(node);
         }

         if(this.asset != null && this.asset.unit != null && !node.isInterrupted() && node.getTree() != null) {
            // The tree receives the same Unit object, not a copy.
            node.getTree().unit = this.asset.unit;
         }

         // Layers are added only to a node that has no children and is not a leaf, and only from
         // scenes that parse collected.
         if(!node.hasChildren()) {
            LibraryAnimations scenes = this.visualScenes;
            if(!node.isLeaf() && scenes != null && scenes.libraries != null) {
               for(LibraryVisualScenes entry : (List<LibraryVisualScenes>)scenes.libraries) {
                  // An interruption here leaves the whole method. The check in the inner loop only
                  // ends the current entry, and the next pass of this loop then returns.
                  if(node.isInterrupted()) {
                     return;
                  }

                  if(entry.visualScenes != null) {
                     // Scenes whose node is already a layer of the tree are not added again.
                     Map existing;
                     RenderModel tree;
                     int count;
                     // Rebuilt for each entry from the tree's current layers. Example: layers with
                     // nodes A and B, plus an entry listing A and C, link and add only C. With no
                     // tree or no layers, existing stays null and every scene is added.
                     if(node.getTree() != null && (tree = node.getTree()).layers != null && (count = tree.layers.size()) != 0) {
                        existing = new HashMap(count);
                        Boolean present = Boolean.TRUE;

                        for(int i = 0; i < count; ++i) {
                           SceneSurface surface = (SceneSurface)tree.layers.get(i);
                           if(surface != null && surface.getNode() != null) {
                              existing.put(surface.getNode(), present);
                           }
                        }
                     } else {
                        existing = null;
                     }

                     for(VisualScene2 visualScene : (List<VisualScene2>)entry.visualScenes) {
                        if(node.isInterrupted()) {
                           break;
                        }

                        if(existing != null && existing.get(visualScene) != null) {
                           continue;
                        }

                        // Each scene is linked to the node before it becomes a layer.
                        visualScene.link(node);
                        node.addLayer(visualScene);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Draws nothing unless the scene, its link, the link's target and that target's node list all
    * exist; each node is rendered with -1 and null.
    */
   public final void renderScene(SceneNode node) {
      if(this.sceneInstance != null) {
         SceneNodeRef scene = this.sceneInstance;
         if(scene.node != null) {
            BufferLink link = scene.node;
            if(link.target != null) {
               VisualScene2 target = link.target;
               if(target.nodes != null) {
                  for(SceneNode2 child : (List<SceneNode2>)target.nodes) {
                     child.render(node, -1, null);
                  }
               }
            }
         }
      }
   }
}
