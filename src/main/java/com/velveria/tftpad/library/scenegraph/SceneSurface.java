/*
 * Wraps one visual scene node with per-view state: a color, selection and visibility flags, a
 * background quad built on demand, and a frame index that steps through the node's instances.
 * frameIndex -1 means no frame chosen yet, and every frame method treats it as 0, so nextFrame
 * from -1 lands on 1. Surfaces sort by the node's sortOrder, and applyCamera passes the camera of
 * the current frame to Camera.updateFromModel.
 */
package com.velveria.tftpad.library.scenegraph;

import com.velveria.tftpad.library.collada.InstanceReference;
import com.velveria.tftpad.library.collada.ResourceLoader;
import com.velveria.tftpad.library.collada.SceneNode2;
import com.velveria.tftpad.library.collada.VisualScene2;

import java.util.Iterator;

public final class SceneSurface
  implements Comparable
{
  private final VisualScene2 node;
  private float[] color;
  private boolean selected;
  private boolean visible;
  private int frameIndex;
  private BackgroundQuad background;

  public SceneSurface(VisualScene2 node) {
    this.node = node;
    this.color = null;
    this.selected = false;
    this.background = null;
    this.frameIndex = -1;
    this.visible = false;
  }

  public final String getName() {
    return this.node != null ? this.node.name : "";
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Copies the first four values, so later changes to the caller's array do not reach this
   * surface; null keeps the current color.
   */
  public final void setColor(float[] color) {
    if(color != null) {
      this.color = new float[4];
      System.arraycopy(color, 0, this.color, 0, 4);
    }

  }

  /**
   * position counts the nodes that have a camera instance list, empty lists included. The current
   * frame picks the first camera instance of the node whose count matches it, so frame 1 uses the
   * second such node. Returns false when no node matches, the node has no transform, the instance
   * has no camera, or updateFromModel returns false.
   */
  public final boolean applyCamera(RenderModel model, Camera camera) {
    if(this.node != null) {
      VisualScene2 scene = this.node;
      int frame = this.frameIndex < 0?0:this.frameIndex;
      boolean applied = false;
      if(scene.nodes != null) {
        int position = 0;

        nodeLoop:
        for(Iterator nodeIterator = scene.nodes.iterator(); nodeIterator.hasNext(); ) {
          SceneNode2 sceneNode = (SceneNode2)nodeIterator.next();
          if(sceneNode.cameraInstances != null) {
            Iterator instanceIterator = sceneNode.cameraInstances.iterator();

            while(true) {
              ResourceLoader instance;
              do {
                if(!instanceIterator.hasNext()) {
                  ++position;
                  continue nodeLoop;
                }

                instance = (ResourceLoader)instanceIterator.next();
              } while(frame != position);

              com.velveria.tftpad.library.collada.Camera cameraElement = instance.resource;
              applied = sceneNode.transform != null && cameraElement != null && camera.updateFromModel(model, cameraElement, sceneNode.transform);
              break nodeLoop;
            }
          }
        }
      }

      if(applied) {
        return true;
      }
    }

    return false;
  }

  public final VisualScene2 getNode() {
    return this.node;
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
  }

  public final float[] getColor() {
    return this.color;
  }

  @Override
  public final int compareTo(Object other) {
    SceneSurface surface = (SceneSurface)other;
    int result = 0;
    // When either node is null the surfaces compare equal.
    if(this.node != null && surface.node != null) {
      byte order;
      if(this.node.sortOrder < surface.node.sortOrder) {
        order = -1;
      } else if(this.node.sortOrder > surface.node.sortOrder) {
        order = 1;
      } else {
        order = 0;
      }

      result = order;
    }

    return result;
  }

  public final boolean isSelected() {
    return this.selected;
  }

  public final boolean isVisible() {
    return this.visible;
  }

  /**
   * Built once, and only after a color is set; later setColor calls do not rebuild it.
   */
  public final void createBackground() {
    if(this.background == null && this.color != null) {
      this.background = new BackgroundQuad(true, this.color);
    }

  }

  public final BackgroundQuad getBackground() {
    return this.background;
  }

  public final int getFrameCount() {
    return this.node != null?this.node.countInstances():0;
  }

  /**
   * A fresh surface at -1 counts as frame 0 and so has no previous frame.
   */
  public final boolean hasPreviousFrame() {
    return this.node != null && this.node.countInstances() > 1 && (this.frameIndex == -1?0:this.frameIndex) > 0;
  }

  public final boolean nextFrame() {
    if(this.hasNextFrame()) {
      if(this.frameIndex == -1) {
        this.frameIndex = 0;
      }

      ++this.frameIndex;
      return true;
    } else {
      return false;
    }
  }

  public final boolean previousFrame() {
    if(this.hasPreviousFrame()) {
      --this.frameIndex;
      return true;
    } else {
      return false;
    }
  }

  /**
   * With 3 instances the index steps from -1 to 1 and then to 2; at 2 the test 2 + 1 < 3 fails. A
   * node with one instance never has a next frame.
   */
  public final boolean hasNextFrame() {
    if(this.node != null) {
      int frameCount = this.node.countInstances();
      if(frameCount > 1) {
        int current = this.frameIndex;
        if(current == -1) {
          current = 0;
        }

        if(current + 1 < frameCount) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * An empty renderMode gives 2, the same as shaded; unrecognized text and a null node give 0.
   */
  public final short getRenderMode() {
    if(this.node != null) {
      String mode = this.node.renderMode;
      if(mode.length() == 0) {
        return 2;
      }

      if(mode.equals("wireframe")) {
        return 1;
      }

      if(mode.equals("shaded")) {
        return 2;
      }

      if(mode.equals("shaded_wire")) {
        return 3;
      }

      if(mode.equals("transparent")) {
        return 4;
      }

      return 0;
    } else {
      return 0;
    }
  }

  /**
   * Points each referenced target's instanceNode back at its reference; unlinkGroups clears those
   * same links.
   */
  public final void linkGroups() {
    if(this.node != null && this.node.nodeReferences != null) {
      Iterator iterator = this.node.nodeReferences.iterator();

      while(iterator.hasNext()) {
        InstanceReference reference = (InstanceReference)iterator.next();
        if(reference.target != null) {
          reference.target.instanceNode = reference;
        }
      }
    }

  }

  public final void unlinkGroups() {
    if(this.node != null && this.node.nodeReferences != null) {
      Iterator iterator = this.node.nodeReferences.iterator();

      while(iterator.hasNext()) {
        InstanceReference reference = (InstanceReference)iterator.next();
        if(reference.target != null) {
          reference.target.instanceNode = null;
        }
      }
    }

  }
}
