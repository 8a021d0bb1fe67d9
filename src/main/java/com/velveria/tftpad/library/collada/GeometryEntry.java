/*
 * Reads a geometry object. Its id registers the entry under "#" plus the id, and a mesh value is
 * parsed into a Mesh that a repeated mesh key reuses. Once the node is interrupted, values are
 * skipped. A failing mesh is dropped and the error rethrown.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class GeometryEntry extends BaseNode {
   Mesh mesh = null;

   public final void readGeometry(SceneNode node) throws IOException {
      com.a.a.a.a reader = node.getReader();
      reader.beginObject();

      while(reader.hasNext()) {
         String key = reader.nextName();
         if(node.isInterrupted()) {
            reader.skipValue();
         } else if(key.equals("id")) {
            this.id = reader.nextString();
            node.putElement("#" + this.id, this);
         } else if(key.equals("mesh")) {
            try {
               if(this.mesh == null) {
                  this.mesh = new Mesh();
               }

               this.mesh.parse(node);
            } catch (IOException e) {
               this.mesh = null;
               throw e;
            }
         } else {
            reader.skipValue();
         }
      }

      reader.endObject();
   }
}
