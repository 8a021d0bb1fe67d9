/*
 * Holds one float array, read from a data value or lazily from a file, and registers itself with
 * the node under "#" plus its id. For data, readFloatArray chooses storage from stride times
 * count. A list is used when the size is unknown, a direct native-order buffer when
 * node.isSkipped() is true, and a heap array otherwise. stride and count must come before data,
 * since data uses their values as they stand when it is met.
 */
package com.velveria.tftpad.library.collada;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public final class FloatArraySource extends BaseNode {
   private int stride = 0;
   int count = 0;
   FloatBuffer buffer = null;
   String filePath = null;

   public final FloatBuffer getBuffer() {
      // If loadFloatBuffer returns null the buffer stays null, and the file is tried again on the
      // next call.
      if(this.buffer == null && (this.filePath != null?(new File(this.filePath)).exists():false)) {
         FloatBuffer loaded = loadFloatBuffer(this.filePath);
         if(loaded != null) {
            this.buffer = loaded;
         }
      }

      return this.buffer;
   }

   public final void readFloatArray(SceneNode node) throws IOException {
      com.a.a.a.a reader = node.getReader();
      boolean visible = node.isVisible();
      reader.beginObject();

      while(reader.hasNext()) {
         String key = reader.nextName();
         if(node.isInterrupted()) {
            reader.skipValue();
         } else if(key.equals("id")) {
            this.id = reader.nextString();
            String reference = "#" + this.id;
            // A repeated id throws after dropping any buffer already read.
            if(node.getElement(reference) == null) {
               node.putElement(reference, this);
            } else {
               if(this.buffer != null) {
                  this.buffer.clear();
                  this.buffer = null;
               }

               throw new IOException("com.velveria.tftpad.library.json.Float32Array:ID already used");
            }
         } else if(key.equals("sid")) {
            // sid replaces id without registering it.
            this.id = reader.nextString();
         } else if(key.equals("stride")) {
            this.stride = reader.nextInt();
         } else if(key.equals("count")) {
            this.count = reader.nextInt();
         } else if(!visible && key.equals("data") && this.stride <= 4) {
            try {
               long requested = (long)this.stride * (long)this.count;
               // The product is formed in long so it cannot wrap, and the bound keeps total*4
               // within int. Example: stride 3 and count 200,000,000 give 600,000,000, above
               // 536,870,911, and throw.
               if(this.stride < 0 || this.count < 0 || requested > (long)(Integer.MAX_VALUE / 4)) {
                  throw new IOException("com.velveria.tftpad.library.json.Float32Array:invalid size");
               }

               int total = (int)requested;
               // total is 0 when stride or count is 0 or absent; an empty data list then leaves
               // buffer as it was.
               if(total == 0) {
                  // Size unknown in advance: collect the values first.
                  ArrayList values = new ArrayList();
                  this.readFloatList(reader, values);
                  int size = values.size();
                  if(size > 0) {
                     try {
                        float[] floats = new float[size];

                        for(int i = 0; i < size; ++i) {
                           floats[i] = ((Float)values.get(i)).floatValue();
                        }

                        this.buffer = FloatBuffer.wrap(floats);
                     } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                     }
                  }
               } else if(node.isSkipped()) {
                  int byteCount = total * (32 / 8);
                  ByteBuffer direct;
                  // A direct buffer is allocated only when none is held; otherwise, or if
                  // allocation fails, the data value is skipped.
                  if(this.buffer == null) {
                     try {
                        direct = ByteBuffer.allocateDirect(byteCount);
                     } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        direct = null;
                     }
                  } else {
                     direct = null;
                  }

                  if(direct != null) {
                     direct.order(ByteOrder.nativeOrder());
                     this.readFloatsInto(reader, direct);
                     // A short read discards the direct buffer and keeps the previous one. For
                     // example, stride 3 and count 10 need exactly 120 bytes.
                     if(direct.position() != byteCount) {
                        direct.clear();
                        direct = null;
                     } else {
                        direct.position(0);
                     }

                     if(direct != null) {
                        this.buffer = null;
                        SceneNode.isDebugEnabled();
                        this.buffer = direct.asFloatBuffer();
                     }
                  } else {
                     reader.skipValue();
                     String message = ">>>> Unable to allocate " + total + " floats <<<<\n";
                  }
               } else {
                  boolean allocated = false;

                  try {
                     float[] floats = new float[total];
                     allocated = true;
                     // The array is kept only when readFloats reports exactly total values.
                     if(this.readFloats(reader, floats) == total) {
                        this.buffer = FloatBuffer.wrap(floats);
                     }
                  } catch (OutOfMemoryError e) {
                     e.printStackTrace();
                  }

                  if(!allocated) {
                     reader.skipValue();
                     String message = ">>>> unable to allocate " + total + " floats <<<<\n";
                  }
               }
            } catch (IOException e) {
               // Any read failure drops the buffer and rethrows.
               this.buffer = null;
               throw e;
            }
         } else {
            reader.skipValue();
         }
      }

      reader.endObject();
   }
}
