package com.velveria.tftpad.library.scenegraph;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.velveria.tftpad.library.collada.Material;
import com.velveria.tftpad.library.collada.EffectParam;
import com.velveria.tftpad.library.collada.Effect;
import com.velveria.tftpad.library.collada.Sampler;
import com.velveria.tftpad.library.collada.ColorOrTexture;
import com.velveria.tftpad.library.collada.ShadingTechnique;
import com.velveria.tftpad.library.collada.ImageEntry;
import com.velveria.tftpad.library.collada.ImageSource;
import com.velveria.tftpad.library.collada.UrlLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Node of the render tree holding leaf MeshInstance objects, child nodes, or both. Whenever
 * children is non-null, every draw loop below draws the children and ignores the leaves.
 */
public final class SceneNode {
  /**
   * Shared default arrays, passed to GL by reference and never written in this class. FADE_COLOR
   * is the only static array that gets overwritten.
   */
  private static final float[] BLACK = { 0.0f, 0.0f, 0.0f, 1.0f };

  private static final float[] AMBIENT = { 0.2f, 0.2f, 0.2f, 1.0f };

  private static final float[] DIFFUSE = { 0.8f, 0.8f, 0.8f, 1.0f };

  private static final float[] SPECULAR = { 0.25f, 0.25f, 0.25f, 1.0f };

  private static final float[] SHININESS = { 60.0f };

  private static final float[] SECONDARY_DIFFUSE = { 0.8f, 0.8f, 0.8f, 1.0f };

  private static final float[] EMISSIVE_OFF = { 0.0f, 0.0f, 0.0f, 1.0f };

  /**
   * Scratch buffer, overwritten at each use with DIFFUSE plus the current opacity.
   */
  private static final float[] FADE_COLOR = { 0.0f, 0.0f, 0.0f, 1.0f };

  private static final float[] GHOST_COLOR = { 0.8f, 0.8f, 0.8f, 0.5f };

  private static final float[] NO_EMISSION = { 0.0f, 0.0f, 0.0f, 1.0f };

  private static final float[] NO_EMISSION_SHININESS = { 0.0f };

  /** List of MeshInstance objects contained in this node. */
  private List leaves = null;

  /** List of child SceneNode objects. */
  private List children = null;

  /** false once the leaves were found not to need the lit, depth-sorted pass. */
  private boolean depthSortable = true;

  /**
   * Rendering mode: 0 - material pass, 1 - buffered mesh pass, 2 - children
   * only.
   */
  private int mode = 0;

  /**
   * Renders the MeshInstance objects contained in the node.
   * <p>
   * 
   * @param gl
   *          GL context.
   * @param cullBack
   *          current back-face culling state.
   * @param sortMode
   *          sort mode of the pass; 1 renders without lighting, 4 renders
   *          ghosted.
   */
  public final void render(final GL11 gl, boolean cullBack, Short sortMode) {
    // Mode 0 applies the material of one representative instance to the GL state, then draws all
    // leaves, or all children, with it.
    if (mode == 0) {
      // Take the first MeshInstance of this node (or of its first child) as
      // the source of the material settings.
      MeshInstance instance = null;

      if (leaves != null) {
        // leaves is either null or non-empty, because only assignLeaves sets it and it rejects
        // empty lists. So get(0) needs no size check.
        instance = (MeshInstance) leaves.get(0);
      }
      else if ((children != null) && (children.size() > 0)) {
        // Only the first child is inspected. After groupByAppearance this node has no leaves, so
        // its first group supplies the material.
        SceneNode child = (SceneNode) children.get(0);

        if ((child.leaves != null) && (child.leaves.size() != 0)) {
          instance = (MeshInstance) child.leaves.get(0);
        }
      }

      if (instance != null) {
        // Before the material pass these flags tell whether the effect has
        // profiles or parameters; afterwards whether anything was set.
        boolean setColor = false;
        boolean setTexture = false;
        boolean cullChange = false;
        boolean materialCullBack = false;
        int doBlend = GL11.GL_FALSE;
        List profiles;
        List params;

        if (instance.getState() != null) {
          // -1 means the material does not specify sidedness, and the current culling is kept.
          if (instance.getState().doubleSided != -1) {
            cullChange = true;

            Material material = instance.getState();
            boolean doubleSided = (material.doubleSided != -1)
                && (material.doubleSided != 0)
                && (material.doubleSided == 1);
            // Back faces are culled unless doubleSided is exactly 1.
            materialCullBack = !doubleSided;
          }

          UrlLoader effectInstance = instance.getState().effectInstance;
          Effect effect;

          if ((effectInstance != null)
              && (effectInstance.effect != null)
              && ((effect = effectInstance.effect.profileCommon) != null)) {
            profiles = effect.profiles;
            if ((profiles != null) && (profiles.size() != 0)) {
              setColor = true;
            }

            params = effect.params;
            if ((params != null) && (params.size() != 0)) {
              setTexture = true;
            }
          }
          else {
            profiles = null;
            setColor = false;
            params = null;
          }
        }
        else {
          profiles = null;
          setColor = false;
          params = null;
        }

        // Lighting is used unless sort mode 1 is requested.
        boolean lit = (sortMode.shortValue() != 1);

        // Material colors
        float[] emissColor = BLACK;
        // These locals carry over from one profile to the next, so a later profile inherits values
        // an earlier one set.
        float[] ambientColor = AMBIENT;
        float[] diffuseColor = DIFFUSE;
        float[] specularColor = SPECULAR;
        float[] shine = SHININESS;
        float[] emissDiffuseColor = SECONDARY_DIFFUSE;
        float[] emissColorEff = EMISSIVE_OFF;
        float opaque = 1.0f;

        // Entered only when the effect had profiles or params. From here on, setColor means a GL
        // color or material was actually set.
        if (setColor || setTexture) {
          setColor = false;

          if (profiles != null) {
            doBlend = GL11.GL_FALSE;
            setTexture = false;
            opaque = 1.0f;

            Iterator iter = profiles.iterator();

            // Decode ColorOrTexture data
            while (iter.hasNext()) {
              ColorOrTexture cot0 = (ColorOrTexture) iter.next();

              // Set opacity
              if (lit) {
                // Opacity comes from getTransparency() and is read only while lit. Once
                // lighting is off, the last value read is kept.
                opaque = cot0.getTransparency();
                if (opaque != 1.0f) {
                  setColor = true;
                }
              }

              // Pull from correct type of object:
              if (cot0.isColor()) {
                // A color-only profile issues a flat glColor4f and switches lighting off for the
                // remaining profiles and the draw. It skips all material setup.
                ShadingTechnique shtech = (ShadingTechnique) cot0;
                float[] color;

                if ((shtech.emission != null)
                    && ((color = shtech.emission.getValues()) != null)) {
                  // The alpha slot of the decoded color is overwritten with the current opacity
                  // before it reaches GL. The same happens to every element below.
                  color[3] = opaque;
                  setColor = true;
                }
                else {
                  // Without an emission color, the previous flat color is reused. Initially that
                  // is SECONDARY_DIFFUSE.
                  color = emissDiffuseColor;
                }

                if (setColor) {
                  gl.glColor4f(color[0], color[1], color[2], color[3]);
                }

                emissDiffuseColor = color;
                // Lighting stays off for the rest of this node.
                lit = false;
                continue;
              }

              // Decode emissive element
              float[] emission;
              if ((cot0.getEmission() != null)
                  && ((emission = cot0.getEmission().getValues()) != null)) {
                emission[3] = opaque;
                setColor = true;
              }
              else {
                emission = emissColor;
              }

              // Decode ambient element:
              float[] ambient;
              if ((cot0.getAmbient() != null)
                  && ((ambient = cot0.getAmbient().getValues()) != null)) {
                ambient[3] = opaque;
                setColor = true;
              }
              else {
                ambient = ambientColor;
              }

              // Diffuse entry is either a color or a texture reference
              if (cot0.getDiffuse() != null) {
                float[] diffuse = cot0.getDiffuse().getValues();
                if (diffuse != null) {
                  diffuse[3] = opaque;
                  diffuseColor = diffuse;
                  setColor = true;
                }
                // Entry is reference
                else if ((params != null)
                    && (cot0.getDiffuse().getId() != null)) {
                  // Get texture reference:
                  String texrefs = cot0.getDiffuse().getId();

                  // Search for texture reference:
                  Iterator iter2 = params.iterator();

                  // The first param that matches by name and has an image entry ends the search
                  // via the break below, whether or not a texture got bound.
                  while (iter2.hasNext()) {
                    // Check for matching reference
                    EffectParam current = (EffectParam) iter2.next();
                    if (current.getId().equals(texrefs)
                        && (current.texture != null)
                        && (current.texture.image != null)) {
                      ImageEntry texent = current.texture.image.entry;

                      if (texent != null) {
                        // Texture already has a name
                        if (texent.getDepth() != -1) {
                          gl
                              .glBindTexture(GL11.GL_TEXTURE_2D,
                                  texent.getDepth());
                          setColor = true;
                        }
                        // Texture must be uploaded from its ImageSource
                        else {
                          Sampler sampler = current.texture;
                          if (texent.source != null) {
                            ImageSource imageSource = texent.source;

                            // -1 marks an image source without a GL texture. Any other value, a
                            // null bitmap or a null source leaves nothing bound and clears
                            // setColor. That also drops colors set earlier in this profile.
                            if (imageSource.depth == -1) {
                              Bitmap image = imageSource
                                  .getBitmap(null);
                              if (image != null) {
                                int[] txtures = new int[1];
                                // The new texture stays bound through the draw and is unbound
                                // afterwards only when setTexture is true.
                                gl.glGenTextures(1, // Generate one
                                    // texture object
                                    txtures, // Texture Name Array
                                    0);

                                gl.glBindTexture(
                                    GL11.GL_TEXTURE_2D,
                                    txtures[0]);

                                // Set up sampling properties
                                int sWrap = GL11.GL_REPEAT, tWrap = GL11.GL_REPEAT;
                                // Without a sampler, both wrap modes keep the default value.
                                if (sampler != null) {
                                  String wrapS = sampler.wrapS;
                                  String wrapT = sampler.wrapT;
                                  sWrap = ImageSource
                                      .parseWrapMode(wrapS);
                                  tWrap = ImageSource
                                      .parseWrapMode(wrapT);
                                }

                                // visible selects mipmapped minification with automatic mipmap
                                // generation. Otherwise minification is nearest and no mipmaps are
                                // generated.
                                if (imageSource.visible) {
                                  // Mipmapped filtering
                                  gl
                                      .glTexParameterx(
                                          GL11.GL_TEXTURE_2D,
                                          GL11.GL_TEXTURE_MAG_FILTER,
                                          GL11.GL_LINEAR);
                                  gl
                                      .glTexParameterx(
                                          GL11.GL_TEXTURE_2D,
                                          GL11.GL_TEXTURE_MIN_FILTER,
                                          GL11.GL_LINEAR_MIPMAP_NEAREST);
                                  gl
                                      .glTexParameterx(
                                          GL11.GL_TEXTURE_2D,
                                          GL11.GL_GENERATE_MIPMAP,
                                          GL11.GL_TRUE);
                                }
                                else {
                                  // No mipmaps
                                  gl
                                      .glTexParameterx(
                                          GL11.GL_TEXTURE_2D,
                                          GL11.GL_TEXTURE_MAG_FILTER,
                                          GL11.GL_LINEAR);
                                  gl
                                      .glTexParameterx(
                                          GL11.GL_TEXTURE_2D,
                                          GL11.GL_TEXTURE_MIN_FILTER,
                                          GL11.GL_NEAREST);
                                  gl
                                      .glTexParameterx(
                                          GL11.GL_TEXTURE_2D,
                                          GL11.GL_GENERATE_MIPMAP,
                                          GL11.GL_FALSE);
                                }

                                gl
                                    .glTexEnvx(GL11.GL_TEXTURE_ENV,
                                        GL11.GL_TEXTURE_ENV_MODE,
                                        GL11.GL_MODULATE);

                                gl.glTexParameterx(
                                    GL11.GL_TEXTURE_2D,
                                    GL11.GL_TEXTURE_WRAP_S,
                                    sWrap);

                                gl.glTexParameterx(
                                    GL11.GL_TEXTURE_2D,
                                    GL11.GL_TEXTURE_WRAP_T,
                                    tWrap);

                                // The upload comes after all parameters, so GL_GENERATE_MIPMAP is
                                // already set when the base level is defined.
                                GLUtils.texImage2D(
                                    GL11.GL_TEXTURE_2D,
                                    0,
                                    image,
                                    0);

                                // The GL name is recorded here. A later pass through this branch
                                // finds depth != -1 and does not upload again.
                                imageSource.depth = txtures[0];
                                setColor = true;
                              }
                              else {
                                setColor = false;
                              }
                            }
                            else {
                              setColor = false;
                            }
                          }
                          else {
                            setColor = false;
                          }
                        }

                        // setTexture tracks whether a texture ended up bound, so the unbind after
                        // drawing happens only then.
                        setTexture = setColor;
                        break;
                      }
                    }
                  }
                }
              }

              // Specular element
              float[] specular;
              // Specular, shininess and blending are taken only while lit. Otherwise the defaults
              // or the previous profile's values remain.
              if (lit
                  && (cot0.getSpecular() != null)
                  && ((specular = cot0.getSpecular().getValues()) != null)) {
                specular[3] = opaque;
                setColor = true;
              }
              else {
                specular = specularColor;
              }

              // Specular exponent (if any)
              if (lit && (cot0.getShininess() != null)) {
                shine = new float[] { cot0.getShininess().getValue() };
                setColor = true;
              }

              // Blending for transparent elements
              if (lit
                  && (cot0.getReflectivity() != null)
                  && (cot0.getReflectivity().getValue() != 1.0)
                  && (opaque != 1.0)) {
                // The changed blend function is restored to SRC_ALPHA, ONE_MINUS_SRC_ALPHA after
                // drawing, and doBlend records that a restore is due.
                gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_DST_ALPHA);

                setColor = true;
                doBlend = GL11.GL_TRUE;
              }

              // Each profile that set anything reissues the full material, so with several
              // profiles the last one issued is what the draw uses.
              if (setColor) {
                // Color
                gl.glColor4f(diffuseColor[0], diffuseColor[1],
                    diffuseColor[2], opaque);

                // Material
                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                    GL10.GL_EMISSION, emission, 0);

                gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                    GL10.GL_AMBIENT, ambient, 0);

                // The shared default diffuse color gets the opacity on a copy:
                if ((diffuseColor == DIFFUSE) && (opaque != 1.0f)) {
                  FADE_COLOR[0] = DIFFUSE[0];
                  FADE_COLOR[1] = DIFFUSE[1];
                  FADE_COLOR[2] = DIFFUSE[2];
                  FADE_COLOR[3] = opaque;

                  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                      GL10.GL_DIFFUSE, FADE_COLOR, 0);
                }
                else {
                  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                      GL10.GL_DIFFUSE, diffuseColor, 0);
                }

                // Float-type profiles and unlit rendering get zero specular and zero shininess.
                if (cot0.isFloat() || !lit) {
                  // Zero specular and shininess
                  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                      GL10.GL_SPECULAR, NO_EMISSION, 0);

                  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                      GL11.GL_SHININESS, NO_EMISSION_SHININESS, 0);
                }
                else {
                  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                      GL10.GL_SPECULAR, specular, 0);

                  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                      GL11.GL_SHININESS, shine, 0);
                }
              }

              // These values carry into the next profile and into the default pass below.
              specularColor = specular;
              ambientColor = ambient;
              emissColor = emission;
            }
          }
          else {
            setTexture = false;
            setColor = false;
          }

          // Render with the material that was set:
          if (setColor) {
            // lit is false here either because sortMode is 1 or because a color-only profile
            // turned lighting off.
            if (lit) {
              // Disable depth-writing for transparent materials.
              if (opaque < 1.0f) {
                // Transparent materials draw without depth writes, so surfaces drawn later behind
                // them still pass the depth test. Depth writes are re-enabled after the draw.
                gl.glDepthMask(false);
              }

              // Culling is switched only when the material differs from the current state, so
              // restoring with !materialCullBack restores cullBack. Children receive the
              // material's state as their cullBack.
              if (cullChange && (materialCullBack != cullBack)) {
                SceneRenderer2.setBackfaceCulling(gl,
                    materialCullBack);
                if (children != null) {
                  Iterator iter = children.iterator();
                  while (iter.hasNext()) {
                    ((SceneNode) iter.next()).render(gl, materialCullBack,
                        sortMode);
                  }
                }
                else {
                  Iterator iter = leaves.iterator();
                  while (iter.hasNext()) {
                    ((MeshInstance) iter.next()).draw(gl);
                  }
                }

                SceneRenderer2.setBackfaceCulling(gl,
                    !materialCullBack);
              }
              else {
                if (children != null) {
                  Iterator iter = children.iterator();
                  while (iter.hasNext()) {
                    ((SceneNode) iter.next()).render(gl, cullBack,
                        sortMode);
                  }
                }
                else {
                  Iterator iter = leaves.iterator();
                  while (iter.hasNext()) {
                    ((MeshInstance) iter.next()).draw(gl);
                  }
                }
              }

              if (opaque < 1.0f) {
                gl.glDepthMask(true);
              }
            }
            else {
              // Lighting is switched off for the draw and enabled on return, whatever its state on
              // entry.
              gl.glDisable(GL10.GL_LIGHTING);
              if (children != null) {
                Iterator iter = children.iterator();
                while (iter.hasNext()) {
                  ((SceneNode) iter.next()).render(gl, cullBack,
                      sortMode);
                }
              }
              else {
                Iterator iter = leaves.iterator();
                while (iter.hasNext()) {
                  ((MeshInstance) iter.next()).draw(gl);
                }
              }

              gl.glEnable(GL10.GL_LIGHTING);
            }
          }

          // Unassign texture if texturing was initiated.
          if (setTexture) {
            // Unbinding keeps this texture from applying to nodes drawn later.
            gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);
          }
          if (doBlend != GL11.GL_FALSE) {
            // Restore blend function
            gl.glBlendFunc(GL11.GL_SRC_ALPHA,
                GL11.GL_ONE_MINUS_SRC_ALPHA);
          }
        }

        // Nothing was set: render with the default material.
        if (!setColor && !setTexture) {
          // The lit default pass runs only while depthSortable. A node whose leaves groupByMesh
          // found all valid is drawn unlit with emissColorEff instead.
          if (lit && depthSortable) {
            // Sort mode 4 draws with the ghost color at alpha 0.5 and depth writes off, and depth
            // writes are restored after the draw.
            if (sortMode.shortValue() == 4) {
              // Ghosted rendering without depth writing
              diffuseColor = GHOST_COLOR;
              gl.glDepthMask(false);
              gl.glColor4f(diffuseColor[0], diffuseColor[1],
                  diffuseColor[2], 0.5f);
            }
            else {
              gl.glColor4f(diffuseColor[0], diffuseColor[1],
                  diffuseColor[2], opaque);
            }

            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                GL10.GL_EMISSION, emissColor, 0);

            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                GL10.GL_AMBIENT, ambientColor, 0);

            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                GL10.GL_DIFFUSE, diffuseColor, 0);

            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                GL10.GL_SPECULAR, specularColor, 0);

            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,
                GL11.GL_SHININESS, shine, 0);

            if (children != null) {
              Iterator iter = children.iterator();
              while (iter.hasNext()) {
                ((SceneNode) iter.next()).render(gl, cullBack,
                    sortMode);
              }
            }
            else {
              Iterator iter = leaves.iterator();
              while (iter.hasNext()) {
                ((MeshInstance) iter.next()).draw(gl);
              }
            }

            // Reset depth writing
            if (sortMode.shortValue() == 4) {
              gl.glDepthMask(true);
            }
          }
          else {
            // Unlit rendering
            gl.glDisable(GL10.GL_LIGHTING);
            // emissColorEff is never reassigned from EMISSIVE_OFF, so unlit default geometry is
            // drawn opaque black.
            gl.glColor4f(emissColorEff[0], emissColorEff[1],
                emissColorEff[2], emissColorEff[3]);

            if (children != null) {
              Iterator iter = children.iterator();
              while (iter.hasNext()) {
                ((SceneNode) iter.next()).render(gl, cullBack,
                    sortMode);
              }
            }
            else {
              Iterator iter = leaves.iterator();
              while (iter.hasNext()) {
                ((MeshInstance) iter.next()).draw(gl);
              }
            }

            // Restore lighting
            gl.glEnable(GL10.GL_LIGHTING);
          }
        }
      }
    }
    else if (mode == 1) {
      // Load through the first instance, draw all instances, then unload.
      MeshInstance m = (MeshInstance) leaves.get(0);

      // groupByMesh builds mode 1 nodes from leaves sharing one mesh, so one load serves every
      // drawNow. unload runs even when load returned false.
      if (m.load(gl)) {
        Iterator iter = leaves.iterator();
        while (iter.hasNext()) {
          ((MeshInstance) iter.next()).drawNow(gl);
        }
      }

      m.unload(gl);
    }
    else if (mode == 2) {
      // Mode 2 ignores leaves, so a node without children draws nothing.
      if (children != null) {
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
          ((SceneNode) iter.next()).render(gl, cullBack,
              sortMode);
        }
      }
    }
  }

  /**
   * Determines whether this node contains Mesh objects with transparency.
   * 
   * @return true if the node contains transparency, false if not.
   */
  public final boolean hasTransparency() {
    // Only the first leaf that has a material decides the result. The search descends only through
    // first children, and a node whose leaves have no material falls through to its first child.
    SceneNode current = this;

    while (true) {
      // Scan through any MeshInstance we contain for transparency:
      if (current.leaves != null) {
        Iterator iter = current.leaves.iterator();
        while (iter.hasNext()) {
          // Validate the MeshInstance
          MeshInstance instance = (MeshInstance) iter.next();
          if (instance.getState() != null) {
            // Any opacity below 1 means a transparent node.
            return (instance.getState().getOpacity() < 1.0f);
          }
        }
      }

      // No material was found in any MeshInstance. Continue with the first
      // child node:
      if (current.children != null) {
        Iterator iter = current.children.iterator();
        if (iter.hasNext()) {
          current = (SceneNode) iter.next();
        }
        else {
          return false;
        }
      }
      else {
        return false;
      }
    }
  }

  /**
   * Assigns the Mesh objects to draw.
   * <p>
   * This only succeeds while the node has no leaves yet.
   * </p>
   * 
   * @param mode
   *          node rendering mode (0 - material pass, 1 - buffered mesh pass,
   *          2 - children only).
   * @param leaves
   *          new list of Mesh elements to draw.
   * @return true if the leaves were assigned.
   */
  public final boolean assignLeaves(int mode,
      ArrayList leaves) {
    boolean result = false;

    // Assign the leaves:
    if ((this.leaves == null) && (leaves.size() > 0)) {
      this.mode = mode;
      result = true;

      this.leaves = new ArrayList(leaves);
    }

    return result;
  }

  /**
   * Groups the leaves into child nodes by material. Only new nodes are
   * created. MeshInstance objects are only referenced.
   */
  public final void groupByAppearance() {
    if ((leaves == null) || (leaves.size() == 0)) {
      return;
    }
    else if (leaves.size() == 1) {
      // A single leaf needs no grouping, so the node just switches to mode 0.
      mode = 0;
      return;
    }

    int lcount = leaves.size();
    MeshInstance bundle = null;

    Iterator iter = leaves.iterator();
    while (iter.hasNext()) {
      // Reset the sort mode of each MeshInstance
      bundle = (MeshInstance) iter.next();
      bundle.setSortMode((short) 0);
    }

    // Sort so that MeshInstance objects sharing a material are adjacent.
    Collections.sort(leaves);

    // Count the material groups:
    Material prev = ((MeshInstance) leaves.get(0)).getState();
    int nodc = 1;
    boolean sort3;
    Material mat = null;

    // Materials are compared by reference, so distinct but equal Material objects form separate
    // groups. Grouping relies on the sort placing leaves with the same material next to each
    // other.
    for (int i = 1; i < lcount; i++) {
      bundle = (MeshInstance) leaves.get(i);
      mat = bundle.getState();

      // Entering new group...
      sort3 = (mat != prev);
      if (sort3) {
        nodc++;
      }
      prev = mat;
    }

    if (nodc > 0) {
      // For example, sorted materials A, A, B, C, C give nodc 3 and the children [A, A], [B], [C,
      // C], each in mode 0.
      int nmax = nodc; // Number of child nodes needed
      this.children = new ArrayList(nmax);
      ArrayList gp = new ArrayList(); // List for processing

      // Create new subnodes, run through new list
      MeshInstance maxd = (MeshInstance) leaves.get(0);
      MeshInstance maxd2;
      Material currMat = maxd.getState(), tempMat;
      SceneNode temp;
      gp.add(maxd);

      // Run through the remaining nodes and assign everything.
      for (int i = 1; i < lcount; i++) {
        maxd2 = (MeshInstance) leaves.get(i);
        tempMat = maxd2.getState();

        // Assign to new group
        sort3 = (tempMat != currMat);
        if (sort3) {
          // New value, so add group
          currMat = tempMat;
          temp = new SceneNode();
          temp.assignLeaves(0, gp);
          children.add(temp);
          // gp can be cleared because assignLeaves copied it.
          gp.clear();
        }

        // Add new element to current group
        gp.add(maxd2);
      }

      // Add any final nodes
      temp = new SceneNode();
      temp.assignLeaves(0, gp);
      children.add(temp);

      // Clear prior nodes
      leaves.clear();
      // The leaves now live only in the children. This node keeps its mode and takes its material
      // from its first child's first leaf.
      leaves = null;
    }
    else {
      mode = 0;
    }
  }

  /**
   * Groups the leaves into child nodes by contained mesh. Nodes are created as
   * needed.
   */
  public final void groupByMesh() {
    // Without leaves the call recurses into the children. A node with neither leaves nor children
    // is left as it is.
    if (leaves == null) {
      if (children == null) {
        return; // No children or leaves
      }

      Iterator iter = children.iterator();
      while (iter.hasNext()) {
        ((SceneNode) iter.next()).groupByMesh();
      }
    }
    else {
      if (leaves.size() <= 1) {
        // A single valid leaf marks the node not depth sortable. An empty list or a single invalid
        // leaf changes nothing.
        if ((leaves.size() == 1) && ((MeshInstance) leaves.get(0)).isValid()) {
          depthSortable = false;
        }

        return;
      }

      boolean anyInvalid = false;
      Iterator iter = leaves.iterator();
      MeshInstance inst = null;

      while (iter.hasNext()) {
        inst = (MeshInstance) iter.next();

        // Every leaf gets sort mode 2 before the sort by mesh.
        inst.setSortMode((short) 2);

        if (!inst.isValid()) {
          anyInvalid = true;
        }
      }

      // Sort so that MeshInstance objects sharing a mesh are adjacent.
      Collections.sort(leaves);
      // depthSortable turns false only when every leaf is valid.
      if (!anyInvalid) {
        depthSortable = false;
      }

      IndexedMesh c, p = ((MeshInstance) leaves.get(0)).getMesh();
      int num = leaves.size();
      int i, nodc = 1;

      for (i = 1; i < num; i++) {
        c = ((MeshInstance) leaves.get(i)).getMesh();

        if (c != p) {
          // Group change
          p = c;
          nodc++;
        }
      }

      // Split only when some mesh is shared, compared by reference. Meshes X, X, Y give nodc 2 < 3
      // and the children [X, X], [Y]. Meshes X, Y, Z give nodc 3 = num, and the leaves stay here.
      if (nodc < num) {
        // We have multiple groups to isolate.
        int nmax = nodc; // Number of child nodes needed
        children = new ArrayList(nmax);
        ArrayList gp = new ArrayList(); // List for processing

        // Create new nodes and assign:
        MeshInstance maxd = (MeshInstance) leaves.get(0);
        MeshInstance maxd2;
        IndexedMesh currMat = maxd.getMesh(), tempMat;
        SceneNode temp;

        gp.add(maxd);

        // Run through the remaining nodes and assign everything.
        for (i = 1; i < num; i++) {
          maxd2 = (MeshInstance) leaves.get(i);
          tempMat = maxd2.getMesh();

          if (tempMat != currMat) {
            // New value, so add group
            currMat = tempMat;
            temp = new SceneNode();
            // Mode 1 lets each child load its shared mesh once per render.
            temp.assignLeaves(1, gp);
            children.add(temp);
            gp.clear();
          }

          // Add new element to current group
          gp.add(maxd2);
        }

        // Add trailing data
        temp = new SceneNode();
        temp.assignLeaves(1, gp);
        children.add(temp);

        // Clear prior nodes
        leaves.clear();
        // New children start with depthSortable true, and this node keeps its mode.
        leaves = null;
      }
    }
  }
}
