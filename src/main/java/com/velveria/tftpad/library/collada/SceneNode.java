/*
 * Carries the state shared by one load: the reader every parse call pulls from, the owning thread
 * whose interrupt status parsers poll, options packed into a bit field, a registry of named
 * elements and a stack of accumulated transforms. pushMatrix and popMatrix bracket a node, and
 * findTransform passes the current top to the RenderModel with each drawable. addLayer creates the
 * RenderModel and its layers; the select methods pick a layer and hand it to the controller's
 * apply.
 */
package com.velveria.tftpad.library.collada;

import android.opengl.Matrix;

import com.velveria.tftpad.library.scenegraph.MeshInstance;
import com.velveria.tftpad.library.scenegraph.RenderModel;
import com.velveria.tftpad.library.scenegraph.SceneSurface;
import com.velveria.tftpad.library.settings.RenderSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public final class SceneNode implements TimeListener {

	/**
	 * Shared identity instance: pushMatrix pushes this exact array whenever a product equals
	 * identity, so findTransform can recognise it by reference. Writing into it would alter every
	 * stack entry that holds it.
	 */
	private static final float[] IDENTITY_MATRIX = { 1, 0, 0, 0, 0, 1, 0, 0, 0,
			0, 1, 0, 0, 0, 0, 1 };

	public static boolean isSupported() {
		return false;
	}

	public static boolean isDebugEnabled() {
		return false;
	}

	private RenderModel tree;
	private Stack matrixStack;
	/**
	 * Each key maps to the first element stored under it, because putElement refuses duplicates.
	 */
	private Map namedElements;
	private final com.a.a.a.a reader;
	private final PageParser controller;
	private TimeListener child;
	private final Thread owner;
	/**
	 * Option bits: 1 isSkipped, 2 isVisible, 4 cleared by the constructor, 8 vertices, 16 lines,
	 * 32 triangles, 64 annotations, 128 images, 256 cameras, 512 written by setStatic and read by
	 * isLeaf.
	 */
	private int flags;
	private Integer refCount;
	private String name;

	public SceneNode(final com.a.a.a.a reader,
			final PageParser colladaLoader, final RenderSettings settings,
			final Thread owner) {
		super();
		this.flags = 0;
		this.reader = reader;
		this.controller = colladaLoader;
		this.namedElements = null;
		this.tree = null;
		this.owner = owner;
		this.matrixStack = null;
		this.refCount = 1;
		this.child = null;
		// Without settings every bit stays clear. Example: loadTriangles false with lines,
		// vertices and annotations loaded gives flags 32, so only skipsTriangles returns true.
		if (settings != null) {
			this.name = settings.name;
			this.clearSkipFlag();
			this.flags &= -5;
			this.setSkipTriangles(!settings.loadTriangles);
			this.setSkipLines(!settings.loadLines);
			this.setSkipVertices(!settings.loadVertices);
			if (!settings.loadAnnotations) {
				this.flags |= 64;
			} else {
				this.flags &= -65;
			}
		}
	}

	/**
	 * Top of the stack, or null before the first pushMatrix or after clearMatrices.
	 */
	private float[] currentMatrix() {
		return (this.matrixStack != null ? (float[]) this.matrixStack.lastElement()
				: null);
	}

	/**
	 * Needs at least one character after the '#': "#" alone gives false, "#mesh" gives true.
	 */
	public static boolean isFragmentReference(final String s) {
		if (s.length() > 1 && s.charAt(0) == '#') {
			return true;
		}
		return false;
	}

	/**
	 * The reference check is a shortcut; other arrays are compared element by element, so a
	 * freshly computed identity also counts.
	 */
	public static boolean isIdentity(final float matrix[]) {
		return (matrix == IDENTITY_MATRIX ? true : Arrays.equals(matrix,
				IDENTITY_MATRIX));
	}

	public final boolean skipsImages() {
		if ((this.flags & 128) != 0) {
			return true;
		}
		return false;
	}

	public final boolean skipsCameras() {
		if ((this.flags & 256) != 0) {
			return true;
		}
		return false;
	}

	public final boolean isLeaf() {
		if ((this.flags & 512) != 0) {
			return true;
		}
		return false;
	}

	protected final boolean isSkipped() {
		if ((this.flags & 1) != 0) {
			return true;
		}
		return false;
	}

	public final boolean isVisible() {
		if ((this.flags & 2) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing before the first push; each pushMatrix needs one matching pop to restore the
	 * parent's matrix.
	 */
	public final void popMatrix() {
		if (this.matrixStack != null) {
			this.matrixStack.pop();
		}
	}

	/**
	 * Returns -1 for a null scene. An existing layer returns indexOfLayer's result. A new layer
	 * returns the list size after adding it, one past its position: the first layer returns 1.
	 * Only a newly added scene is marked locked.
	 */
	public final int addLayer(final VisualScene2 scene) {
		// tree is assigned only here, even when scene is null, so the select and query methods see
		// no tree until addLayer has run.
		if (this.tree == null) {
			this.tree = new RenderModel();
		}
		final RenderModel sceneTree = this.tree;
		if (scene != null) {
			if (sceneTree.layers == null) {
				sceneTree.layers = new ArrayList();
			} else {
				final int index = sceneTree.indexOfLayer(scene);
				if (index != -1) {
					return index;
				}
			}
			final SceneSurface layer = new SceneSurface(scene);
			if (sceneTree.layers.add(layer)) {
				scene.locked = true;
				return sceneTree.layers.size();
			}
		}
		return -1;
	}

	/**
	 * Returns -1 without a tree. A matrix is passed only when the top is not the shared identity
	 * instance; otherwise null is passed, so untransformed drawables carry no matrix.
	 */
	public final int findTransform(final MeshInstance instance) {
		return (this.tree != null ? (this.currentMatrix() != null
				&& (this.matrixStack == null || this.matrixStack.lastElement() != IDENTITY_MATRIX) ? this.tree
				.addDrawable(instance, this.currentMatrix()) : this.tree
				.addDrawable(instance, null)) : -1);
	}

	/**
	 * Acts only with a controller. An exception from loadAll or selectNext is discarded, and
	 * namedElements is released either way.
	 */
	public final void dispose() {
		if (this.controller != null) {
			try {
				this.controller.loadAll(this);
				this.selectNext();
			} catch (final Exception ex) {
			}
			this.namedElements = null;
		}
	}

	@Override
	public final void update(final long time) {
		if (this.child != null) {
			this.child.update(time);
		}
	}

	public final void setChild(final TimeListener controller) {
		this.child = controller;
		if (this.reader != null) {
			this.reader.setListener(controller);
		}
	}

	/**
	 * New top = current top × node matrix, with the parent on the left of multiplyMM. A product
	 * equal to identity, or a node with no matrix, pushes IDENTITY_MATRIX itself so findTransform
	 * treats it as untransformed.
	 */
	public final void pushMatrix(final NodeTransforms node) {
		if (this.matrixStack == null) {
			this.matrixStack = new Stack();
			this.matrixStack.add(IDENTITY_MATRIX);
		}
		final float[] poppedMatrix = node.getMatrix();
		if (poppedMatrix != null) {
			final float[] currentMatrix = (float[]) this.matrixStack.lastElement();
			final float[] newMatrix = new float[16];
			Matrix.multiplyMM(newMatrix, 0, currentMatrix, 0, poppedMatrix, 0);
			if (isIdentity(newMatrix)) {
				this.matrixStack.push(IDENTITY_MATRIX);
			} else {
				this.matrixStack.push(newMatrix);
			}
		} else {
			this.matrixStack.push(IDENTITY_MATRIX);
		}
	}

	/**
	 * Bit 8 is the bit skipsVertices reads.
	 */
	public final void setSkipVertices(final boolean flag) {
		if (flag) {
			this.flags |= 8;
		} else {
			this.flags &= -9;
		}
	}

	/**
	 * First writer wins: a second put for the same key returns false and leaves the earlier
	 * element in place.
	 */
	public final boolean putElement(final String key,
			final ArrayReader element) {
		if (this.namedElements == null) {
			this.namedElements = new HashMap();
		} else if (this.namedElements.containsKey(key) == true) {
			return false;
		}
		this.namedElements.put(key, element);
		return true;
	}

	public final ArrayReader getElement(final String key) {
		if (this.namedElements != null && !this.namedElements.isEmpty()) {
			return (ArrayReader) this.namedElements.get(key);
		}
		return null;
	}

	/**
	 * Bit 16 is the bit skipsLines reads.
	 */
	public final void setSkipLines(final boolean flag) {
		if (flag) {
			this.flags |= 16;
		} else {
			this.flags &= -17;
		}
	}

	public final boolean isLoaded() {
		return (this.tree != null ? this.tree.hidden : false);
	}

	/**
	 * Bit 32 is the bit skipsTriangles reads.
	 */
	public final void setSkipTriangles(final boolean flag) {
		if (flag) {
			this.flags |= 32;
		} else {
			this.flags &= -33;
		}
	}

	/**
	 * Layer index 1 is preferred when at least two layers exist; with one layer the tree's first
	 * visible layer is used. Returns false, applying nothing, when there is no tree or no layer.
	 */
	public final boolean selectNext() {
		if (this.tree != null) {
			final SceneSurface layer;
			if (this.tree.layers != null && this.tree.layers.size() > 1) {
				layer = (SceneSurface) this.tree.layers.get(1);
			} else {
				layer = this.tree.firstVisibleLayer();
			}
			if (layer != null) {
				this.controller.apply(this, layer);
				return true;
			}
		}
		return false;
	}

	public final String getName() {
		return (this.tree != null ? (this.tree.currentLayer != null ? this.tree.currentLayer
				.getName() : "")
				: "");
	}

	protected final void setStatic(final boolean flag) {
		if (flag) {
			this.flags |= 512;
		} else {
			this.flags &= -513;
		}
	}

	public final boolean hasMultipleChildren() {
		return (this.tree != null && this.tree.layers != null && this.tree.layers
				.size() > 2);
	}

	/**
	 * With exactly two layers, true only when the second is selected and has more than one frame.
	 * Example: second layer selected with 3 frames gives true, with 1 frame false.
	 */
	public final boolean hasExtraChildren() {
		if (this.tree != null && this.tree.layers != null) {
			if (this.tree.layers.size() > 2) {
				return true;
			}

			if (this.tree.layers.size() == 2) {
				final SceneSurface layer = (SceneSurface) this.tree.layers
						.get(1);
				if (layer.isSelected() && layer.getFrameCount() > 1) {
					return true;
				}
			}
		}

		return false;
	}

	public final boolean hasSingleChild() {
		return (this.tree != null
				&& this.tree.layers != null
				&& this.tree.layers.size() == 2 && ((SceneSurface) this.tree.layers
				.get(1)).getFrameCount() > 0);
	}

	public final boolean hasChildren() {
		return (this.tree != null && this.tree.layers != null && this.tree.layers
				.size() > 1);
	}

	/**
	 * Assumes tree exists: call only after addLayer has run.
	 */
	public final boolean hasTreeChild() {
		return this.tree.firstVisibleLayer() != null;
	}

	public final boolean selectLast() {
		if (this.tree != null) {
			final SceneSurface layer = this.tree.firstVisibleLayer();
			if (layer != null) {
				this.controller.apply(this, layer);
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests tree.previousLayer(), the same lookup selectParent moves to.
	 */
	public final boolean hasChildEntry() {
		return (this.tree != null && this.tree.previousLayer() != null);
	}

	/**
	 * Tests tree.nextLayer(), the same lookup selectChild moves to.
	 */
	public final boolean hasParentEntry() {
		return (this.tree != null && this.tree.nextLayer() != null);
	}

	/**
	 * A different previous layer is handed to the controller. If it is the current layer, that
	 * layer steps back one frame, and needsUpdate is set only when the step succeeds. Returns true
	 * whenever a previous layer exists.
	 */
	public final boolean selectParent() {
		if (this.tree != null) {
			final SceneSurface previousLayer = this.tree.currentLayer;
			final SceneSurface nextLayer = this.tree.previousLayer();
			if (nextLayer != null) {
				if (previousLayer != nextLayer) {
					this.controller.apply(this, nextLayer);
				} else if (nextLayer.previousFrame()) {
					// stepped within the layer already shown
					this.tree.needsUpdate = true;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Mirror of selectParent, using nextLayer() and nextFrame().
	 */
	public final boolean selectChild() {
		if (this.tree != null) {
			final SceneSurface previousLayer = this.tree.currentLayer;
			final SceneSurface nextLayer = this.tree.nextLayer();
			if (nextLayer != null) {
				if (previousLayer != nextLayer) {
					this.controller.apply(this, nextLayer);
				} else if (nextLayer.nextFrame()) {
					// stepped within the layer already shown
					this.tree.needsUpdate = true;
				}
				return true;
			}
		}
		return false;
	}

	public final boolean selectTail() {
		if (this.tree != null && this.tree.layers != null
				&& this.tree.layers.size() > 1) {
			final int count = this.tree.layers.size();
			final SceneSurface layer = (SceneSurface) this.tree.layers
					.get(count - 1);
			if (layer != null) {
				this.controller.apply(this, layer);
				return true;
			}
		}
		return false;
	}

	public final boolean selectHead() {
		if (this.tree != null && this.tree.layers != null
				&& this.tree.layers.size() > 1) {
			final SceneSurface layer = this.tree.currentLayer;
			if (layer != null) {
				this.controller.apply(this, layer);
				return true;
			}
		}
		return false;
	}

	/**
	 * Afterwards currentMatrix returns null, and the next pushMatrix starts a new stack from
	 * identity.
	 */
	public final void clearMatrices() {
		if (this.matrixStack != null) {
			this.matrixStack.clear();
			this.matrixStack = null;
		}
	}

	/**
	 * Thread.isInterrupted leaves the flag set, so every later check also sees the interrupt;
	 * false without an owner.
	 */
	public final boolean isInterrupted() {
		return (this.owner != null ? this.owner.isInterrupted() : false);
	}

	public final void clearSkipFlag() {
		this.flags &= -2;
	}

	public final boolean skipsVertices() {
		if ((this.flags & 8) != 0) {
			return true;
		}
		return false;
	}

	public final boolean skipsLines() {
		if ((this.flags & 16) != 0) {
			return true;
		}
		return false;
	}

	public final boolean skipsTriangles() {
		if ((this.flags & 32) != 0) {
			return true;
		}
		return false;
	}

	public final boolean skipsAnnotations() {
		if ((this.flags & 64) != 0) {
			return true;
		}
		return false;
	}

	public final com.a.a.a.a getReader() {
		return this.reader;
	}

	public final RenderModel getTree() {
		return this.tree;
	}
}
