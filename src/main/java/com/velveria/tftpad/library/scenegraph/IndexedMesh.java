/*
 * Holds the arrays of one mesh, binds them as GL11 client arrays and draws them, and computes an
 * axis-aligned box, center and radius from the positions. draw calls prepareArrays, drawElements
 * and unbindArrays in that order. prepareArrays makes the float caches direct and builds a
 * native-order direct copy of the indices in indexCopy. drawElements issues its draw calls from
 * that copy, and unbindArrays disables the client states and drops the copy unless it has replaced
 * indices. Indexed loops run up to count, and positions are read as packed x, y, z triples, so
 * vertex i starts at float i * 3.
 */
package com.velveria.tftpad.library.scenegraph;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Short-indexed mesh drawn through GL11 client arrays. kind is the primitive it was built for
 * (GL_TRIANGLES, for example). mode may be switched for drawing, and resetMode restores kind.
 * count is the number of indices drawn and is -1 until set.
 */
public final class IndexedMesh
{
  public final short kind;
  public int mode;
  /**
   * Direct, native-order copy of indices that GL reads; built by ensureIndexBuffer and the only
   * index buffer handed to glDrawElements in the non-line path.
   */
  public ShortBuffer indexCopy;
  public ShortBuffer indices;
  public FloatBufferCache vertices;
  public FloatBufferCache normals;
  public FloatBufferCache colors;
  public FloatBufferCache texCoords;
  public int count;
  /**
   * Package-visible box filled once by computeBounds; while it is null computeBounds does its
   * work.
   */
  BoundingBox bounds;
  /**
   * Per-axis midpoint of bounds, set only while still null, so later calls keep the first center.
   */
  private float[] center;
  /**
   * Largest distance from center to a visited vertex; 0 means not yet computed, so computeBounds
   * fills it again whenever it is still 0.
   */
  private float radius;
  public boolean dirty;

  public IndexedMesh(short kind) {
    this.indices = null;
    this.kind = kind;
    // mode starts equal to kind, so a fresh mesh draws in the primitive it was built for.
    this.resetMode();
    this.indexCopy = null;
    this.indices = null;
    this.vertices = null;
    this.normals = null;
    this.colors = null;
    this.texCoords = null;
    // With -1 the indexed loops, which test index < count, visit nothing until a real index count
    // is set.
    this.count = -1;
    this.bounds = null;
    this.center = null;
    this.radius = 0.0F;
    this.dirty = false;
  }

  /**
   * Returns a read-only, native-order direct copy of source's backing array, or null when the
   * direct allocation fails; an OutOfMemoryError is printed and followed by a garbage-collection
   * request instead of being rethrown. Space is two bytes per index up to source.limit(), so 6
   * indices take 12 bytes.
   */
  private static ShortBuffer copyToDirect(ShortBuffer source) {
    ShortBuffer result = null;
    ByteBuffer byteBuffer;

    try {
      byteBuffer = ByteBuffer.allocateDirect(source.limit() * 2);
    } catch (Exception e) {
      e.printStackTrace();
      byteBuffer = null;
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      byteBuffer = null;
      System.gc();
    }

    if(byteBuffer != null) {
      // GL reads the buffer in the platform's byte order, so the copy must use native order.
      byteBuffer.order(ByteOrder.nativeOrder());
      ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
      if(shortBuffer != null) {
        shortBuffer.put(source.array());
        // Rewinding to 0 makes the draw call start at the first index; the read-only view keeps
        // that position.
        shortBuffer.position(0);
        result = shortBuffer.asReadOnlyBuffer();
      }
    }

    return result;
  }

  /**
   * Prefers the cache's direct buffer and falls back to its source buffer, so bounds can be
   * computed before the mesh was ever prepared; null when there are no vertices.
   */
  private FloatBuffer getVertexBuffer() {
    FloatBuffer buffer = null;
    if(this.vertices != null) {
      FloatBufferCache cache = this.vertices;
      if(cache.directBuffer != null) {
        buffer = cache.directBuffer;
      } else {
        buffer = cache.sourceBuffer;
      }
    }

    return buffer;
  }

  public final void resetMode() {
    this.mode = this.kind;
  }

  /**
   * Normals and texture coordinates are bound only for triangles. Line or point modes
   * send positions alone. Positions are three GL_FLOATs per vertex, texture coordinates two, on
   * texture unit 0.
   */
  public final boolean prepareArrays(GL11 gl) {
    // ready sits after the call in each &&, so every cache's ensureDirect still runs after an
    // earlier one failed.
    boolean ready = true;
    if(this.vertices != null) {
      ready = this.vertices.ensureDirect(false);
    }

    if(this.normals != null) {
      ready = this.normals.ensureDirect(false) && ready;
    }

    if(this.texCoords != null) {
      ready = this.texCoords.ensureDirect(false) && ready;
    }

    if(this.colors != null) {
      ready = this.colors.ensureDirect(false) && ready;
    }

    // Here ready comes first, so the index copy is only attempted once every array cache is ready.
    ready = ready && this.ensureIndexBuffer(false);
    if(ready) {
      if(this.vertices != null && this.vertices.directBuffer != null) {
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL11.GL_FLOAT, 0, this.vertices.directBuffer);
      }

      // mode is tested rather than kind, so a triangle mesh switched to GL_LINES binds positions
      // only.
      if(this.mode == GL11.GL_TRIANGLES) {
        if(this.normals != null && this.normals.directBuffer != null) {
          gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);
          gl.glNormalPointer(GL11.GL_FLOAT, 0, this.normals.directBuffer);
        }

        if(this.texCoords != null && this.texCoords.directBuffer != null) {
          gl.glClientActiveTexture(GL11.GL_TEXTURE0);
          gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
          gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, this.texCoords.directBuffer);
        }
      }
    }

    return ready;
  }

  /**
   * Returns true when there are no indices at all or indexCopy already exists; otherwise copies
   * indices into a direct buffer and returns false if that fails. With keepCopy the copy also
   * replaces indices, which lets it survive unbindArrays; prepareArrays passes false, so each draw
   * builds a new copy.
   */
  public final boolean ensureIndexBuffer(boolean keepCopy) {
    boolean ready = true;
    if(this.indices != null || this.indexCopy != null) {
      if(this.indexCopy == null) {
        if(this.indices != null) {
          this.indexCopy = copyToDirect(this.indices);
        }

        if(this.indexCopy == null) {
          ready = false;
        } else if(keepCopy) {
          this.indices = this.indexCopy;
        }
      }
    }

    return ready;
  }

  /**
   * Uses the same mode test as prepareArrays to decide which client states to disable, so mode
   * must not change between the two calls or normal and texture arrays stay enabled; each disabled
   * cache is also invalidated.
   */
  final void unbindArrays(GL11 gl) {
    if(this.vertices != null) {
      gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
      this.vertices.invalidate();
    }

    if(this.mode == GL11.GL_TRIANGLES) {
      if(this.normals != null) {
        gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
        this.normals.invalidate();
      }

      if(this.texCoords != null) {
        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        this.texCoords.invalidate();
      }
    }

    // indexCopy is kept only when it is the same buffer as indices, that is after
    // ensureIndexBuffer(true).
    if(this.indices != this.indexCopy) {
      this.indexCopy = null;
    }

  }

  /**
   * Works only while bounds is null, so a second call returns false without recomputing. It
   * returns true once a box and a center exist. With indices it visits the first count indexed
   * vertices; without them it takes every full triple of the vertex array.
   */
  public final boolean computeBounds() {
    boolean result = false;
    if(this.bounds == null) {
      FloatBuffer vertexBuffer = this.getVertexBuffer();
      if(vertexBuffer != null && vertexBuffer.limit() != 0) {
        this.bounds = new BoundingBox();
        float[] point = new float[] {0.0F, 0.0F, 0.0F};
        float[] vertexArray;
        // Heap buffers are read through their backing array; a direct buffer is copied into a new
        // array of its capacity and rewound so its position stays at 0 for GL.
        if(vertexBuffer.hasArray()) {
          vertexArray = vertexBuffer.array();
        } else {
          try {
            vertexArray = new float[vertexBuffer.capacity()];
          } catch (OutOfMemoryError e) {
            e.printStackTrace();
            vertexArray = null;
          }

          if(vertexArray != null) {
            vertexBuffer.get(vertexArray);
            vertexBuffer.rewind();
          }
        }

        short[] indexArray;
        if(this.indices != null) {
          if(this.indices.hasArray()) {
            indexArray = this.indices.array();
          } else {
            try {
              indexArray = new short[this.indices.capacity()];
            } catch (OutOfMemoryError e) {
              e.printStackTrace();
              indexArray = null;
            }

            if(indexArray != null) {
              this.indices.get(indexArray);
              this.indices.rewind();
            }
          }
        } else {
          indexArray = null;
        }

        boolean computed;
        if(vertexArray != null) {
          if(indexArray != null) {
            for(int index = 0; index < this.count; ++index) {
              // The mask reads the short as unsigned, so a stored -1 means vertex 65535, whose x
              // sits at float 196605.
              int offset = (indexArray[index] & 0xffff) * 3;
              point[0] = vertexArray[offset];
              point[1] = vertexArray[offset + 1];
              point[2] = vertexArray[offset + 2];
              this.bounds.extend(point);
            }
          } else {
            // Floats that do not fill a triple are skipped: 10 floats give 3 vertices.
            int vertexCount = vertexArray.length / 3;

            for(int offset = 0; offset < vertexCount * 3; offset += 3) {
              point[0] = vertexArray[offset];
              point[1] = vertexArray[offset + 1];
              point[2] = vertexArray[offset + 2];
              this.bounds.extend(point);
            }
          }

          // Midpoint per axis: x from -2 to 4 gives a center x of 1.
          if(this.center == null) {
            this.center = new float[3];

            for(int axis = 0; axis < 3; ++axis) {
              this.center[axis] = (this.bounds.min[axis] + this.bounds.max[axis]) / 2.0F;
            }
          }

          // Radius is the farthest visited vertex from the center, not half the box diagonal:
          // corners (0,0,0) and (2,2,0) give center (1,1,0) and radius sqrt 2, about 1.414.
          if(this.radius == 0.0F) {
            float[] delta = new float[] {0.0F, 0.0F, 0.0F};
            if(indexArray != null) {
              for(int index = 0; index < this.count; ++index) {
                int offset = (indexArray[index] & 0xffff) * 3;
                point[0] = vertexArray[offset];
                point[1] = vertexArray[offset + 1];
                point[2] = vertexArray[offset + 2];
                delta[0] = this.center[0] - point[0];
                delta[1] = this.center[1] - point[1];
                delta[2] = this.center[2] - point[2];
                float distance = (float)Math.sqrt((double)(delta[0] * delta[0] + delta[1] * delta[1] + delta[2] * delta[2]));
                if(distance > this.radius) {
                  this.radius = distance;
                }
              }
            } else {
              int vertexCount = vertexArray.length / 3;

              for(int offset = 0; offset < vertexCount * 3; offset += 3) {
                point[0] = vertexArray[offset];
                point[1] = vertexArray[offset + 1];
                point[2] = vertexArray[offset + 2];
                delta[0] = this.center[0] - point[0];
                delta[1] = this.center[1] - point[1];
                delta[2] = this.center[2] - point[2];
                float distance = (float)Math.sqrt((double)(delta[0] * delta[0] + delta[1] * delta[1] + delta[2] * delta[2]));
                if(distance > this.radius) {
                  this.radius = distance;
                }
              }
            }
          }

          computed = true;
        } else {
          computed = false;
        }

        // fall back to reading the buffers directly when no arrays could be obtained
        if(!computed && this.indices != null) {
          // Absolute get(index) reads leave the positions of both buffers untouched.
          ShortBuffer indexView = this.indices.asReadOnlyBuffer();

          for(int index = 0; index < this.count; ++index) {
            int offset = (indexView.get(index) & 0xffff) * 3;
            point[0] = vertexBuffer.get(offset);
            point[1] = vertexBuffer.get(offset + 1);
            point[2] = vertexBuffer.get(offset + 2);
            this.bounds.extend(point);
          }

          if(this.center == null) {
            this.center = new float[3];

            for(int axis = 0; axis < 3; ++axis) {
              this.center[axis] = (this.bounds.min[axis] + this.bounds.max[axis]) / 2.0F;
            }
          }

          if(this.radius == 0.0F) {
            float[] delta = new float[] {0.0F, 0.0F, 0.0F};

            for(int index = 0; index < this.count; ++index) {
              int offset = (indexView.get(index) & 0xffff) * 3;
              point[0] = vertexBuffer.get(offset);
              point[1] = vertexBuffer.get(offset + 1);
              point[2] = vertexBuffer.get(offset + 2);
              delta[0] = this.center[0] - point[0];
              delta[1] = this.center[1] - point[1];
              delta[2] = this.center[2] - point[2];
              float distance = (float)Math.sqrt((double)(delta[0] * delta[0] + delta[1] * delta[1] + delta[2] * delta[2]));
              if(distance > this.radius) {
                this.radius = distance;
              }
            }
          }
        }
      }

      // Runs again when the passes above left radius at 0; with center still null the radius stays
      // 0.
      if(this.radius == 0.0F) {
        float maxDistance = 0.0F;
        if(this.center != null) {
          FloatBuffer buffer = this.getVertexBuffer();
          float[] vertex = new float[] {0.0F, 0.0F, 0.0F};
          float[] offsetFromCenter = new float[] {0.0F, 0.0F, 0.0F};

          for(int index = 0; index < this.count; ++index) {
            int offset = (this.indices.get(index) & 0xffff) * 3;
            vertex[0] = buffer.get(offset);
            vertex[1] = buffer.get(offset + 1);
            vertex[2] = buffer.get(offset + 2);
            offsetFromCenter[0] = this.center[0] - vertex[0];
            offsetFromCenter[1] = this.center[1] - vertex[1];
            offsetFromCenter[2] = this.center[2] - vertex[2];
            float distance = (float)Math.sqrt((double)(offsetFromCenter[0] * offsetFromCenter[0] + offsetFromCenter[1] * offsetFromCenter[1] + offsetFromCenter[2] * offsetFromCenter[2]));
            if(distance > maxDistance) {
              maxDistance = distance;
            }
          }
        }

        this.radius = maxDistance;
      }

      // A box without a center, as when no vertex array could be read and there are no indices,
      // counts as failure.
      if(this.bounds != null && this.center != null) {
        result = true;
      }
    }

    return result;
  }

  /**
   * unbindArrays runs even when preparation failed, so any client state enabled before the failure
   * is disabled again and the temporary index copy is dropped.
   */
  final void draw(GL11 gl) {
    if(this.prepareArrays(gl)) {
      this.drawElements(gl);
    }

    this.unbindArrays(gl);
  }

  /**
   * A triangle mesh drawn in line mode is expanded into edge pairs. 6 indices make 2
   * triangles, which become 12 line indices in 24 bytes.
   */
  final void drawElements(GL11 gl) {
    // Indexed drawing needs the direct copy from prepareArrays; without it only the point fallback
    // below can draw.
    if(this.indexCopy != null) {
      if(this.mode != this.kind && this.mode == GL11.GL_LINES && this.kind == GL11.GL_TRIANGLES) {
        short[] indexArray;
        if(this.indices.hasArray()) {
          indexArray = this.indices.array();
        } else {
          indexArray = new short[this.indices.capacity()];
          this.indices.get(indexArray);
          this.indices.rewind();
        }

        if(indexArray != null) {
          // Each triangle's 3 indices become 6 line indices, so the line list holds twice count.
          int lineIndexCount = this.count * 2;
          ByteBuffer lineBuffer = ByteBuffer.allocateDirect(lineIndexCount * 2);
          if(lineBuffer != null) {
            lineBuffer.order(ByteOrder.nativeOrder());
            ShortBuffer lineIndices = lineBuffer.asShortBuffer();
            int triangleCount = this.count / 3;

            // each triangle is drawn as its three edges
            for(int triangle = 0; triangle < triangleCount; ++triangle) {
              int offset = triangle * 3;
              short first = indexArray[offset];
              short second = indexArray[offset + 1];
              short third = indexArray[offset + 2];
              lineBuffer.putShort(first);
              lineBuffer.putShort(second);
              lineBuffer.putShort(second);
              lineBuffer.putShort(third);
              lineBuffer.putShort(third);
              lineBuffer.putShort(first);
            }

            // lineIndices was taken before the puts, so its position is still 0 and it covers
            // every index written through lineBuffer.
            gl.glDrawElements(GL11.GL_LINES, lineIndexCount, GL11.GL_UNSIGNED_SHORT, lineIndices);
          } else {
            ByteBuffer triangleBuffer = ByteBuffer.allocateDirect(6);
            if(triangleBuffer != null) {
              triangleBuffer.order(ByteOrder.nativeOrder());
              ShortBuffer triangleIndices = triangleBuffer.asShortBuffer();

              for(short index = 0; index < this.count; index += 3) {
                triangleBuffer.putShort(indexArray[index]);
                triangleBuffer.putShort(indexArray[index + 1]);
                triangleBuffer.putShort(indexArray[index + 2]);
                gl.glDrawElements(GL11.GL_LINE_LOOP, 3, GL11.GL_UNSIGNED_SHORT, triangleIndices);
                triangleBuffer.clear();
              }
            }
          }
        }
      } else {
        // Every other mode and kind pair draws count indices straight from the copy in the current
        // mode.
        gl.glDrawElements(this.mode, this.count, GL11.GL_UNSIGNED_SHORT, this.indexCopy);
      }
    } else if(this.vertices != null) {
      // Without indices every vertex is drawn as a point, one per three floats.
      gl.glDrawArrays(GL11.GL_POINTS, 0, this.vertices.directBuffer.limit() / 3);
    }

  }
}
