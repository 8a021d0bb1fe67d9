/*
 * Reads an effect profile object. Its id registers the profile with the node under "#" plus the
 * id, and a profile_common value is parsed into an Effect.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class EffectProfile extends BaseNode {
   public Effect profileCommon = null;

   public final void readProfile(SceneNode node) throws IOException {
      com.a.a.a.a reader = node.getReader();
      reader.beginObject();

      while(reader.hasNext()) {
         String key = reader.nextName();
         if(key.equals("id")) {
            this.id = reader.nextString();
            node.putElement("#" + this.id, this);
         } else {
            if(key.equals("profile_common")) {
               try {
                  // A repeated profile_common parses into the same Effect; a failure drops it and
                  // rethrows.
                  if(this.profileCommon == null) {
                     this.profileCommon = new Effect();
                  }

                  this.profileCommon.parse(node);
               } catch (IOException e) {
                  this.profileCommon = null;
                  throw e;
               }
            } else {
               reader.skipValue();
            }
         }
      }

      reader.endObject();
   }
}
