/*
 * Stores an image's init_from data: a url naming another image entry, an embedded hex string, the
 * decoded bitmap and the entry that the url resolves to. readSource fills url and hex, and
 * ImageEntry sets the rest.
 */
package com.velveria.tftpad.library.collada;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import java.io.IOException;

public final class ImageSource extends ArrayReader {
   Bitmap bitmap;
   String url = "";
   String hex = "";
   ImageEntry reference = null;
   public int depth = -1;
   public boolean visible = true;

   /**
    * Maps a wrap-mode name to its GL constant. Any name other than CLAMP or MIRROR gets the
    * default, GL_REPEAT.
    */
   public static int parseWrapMode(String mode) {
      int wrap;
      if(mode.equals("CLAMP")) {
         wrap = GLES20.GL_CLAMP_TO_EDGE;
      } else if(mode.equals("MIRROR")) {
         wrap = GLES20.GL_MIRRORED_REPEAT;
      } else {
         wrap = GLES20.GL_REPEAT;
      }

      return wrap;
   }

   /**
    * Returns its own bitmap first, otherwise asks the referenced entry and passes itself as other.
    * When other is given, the lookup continues only if this source's reference differs from
    * other's.
    */
   public final Bitmap getBitmap(ImageSource other) {
      Bitmap result = null;
      if(this.bitmap != null) {
         result = this.bitmap;
      } else if(this.reference != null) {
         if(other == null) {
            result = this.reference.getBitmap(this);
         } else if(this.reference != other.reference) {
            result = this.reference.getBitmap(this);
         }
      }

      return result;
   }

   public final void readSource(SceneNode node) throws IOException {
      com.a.a.a.a reader = node.getReader();
      reader.beginObject();

      while(reader.hasNext()) {
         String key = reader.nextName();
         if(key.equals("url")) {
            this.url = reader.nextString();
         } else if(key.equals("hex")) {
            this.hex = reader.nextString();
         } else {
            reader.skipValue();
         }
      }

      reader.endObject();
   }
}
