/*
 * Reads an image object and turns it into a bitmap. readImage registers the entry under "#" plus
 * its id and reads init_from into an ImageSource holding url and hex strings. resolveImage, called
 * afterwards, follows the url to another registered ImageEntry and resolves that one in turn. It
 * then decodes an embedded base64 string into a vertically flipped bitmap with power-of-two sides.
 * Without a source, getBitmap gives null and getDepth gives -1.
 */
package com.velveria.tftpad.library.collada;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import com.velveria.tftpad.library.scenegraph.VectorMath;
import java.io.IOException;

public final class ImageEntry extends BaseNode {
   public ImageSource source = null;

   public final int getDepth() {
      return this.source != null && this.source.depth != -1?this.source.depth:-1;
   }

   public final Bitmap getBitmap(ImageSource other) {
      return this.source != null?this.source.getBitmap(other):null;
   }

   public final void readImage(SceneNode node) throws IOException {
      com.a.a.a.a reader = node.getReader();
      reader.beginObject();

      while(reader.hasNext()) {
         String key = reader.nextName();
         if(key.equals("id")) {
            this.id = reader.nextString();
            node.putElement("#" + this.id, this);
         } else {
            if(key.equals("init_from")) {
               try {
                  // A repeated init_from refills the same ImageSource; a failure drops it and
                  // rethrows.
                  if(this.source == null) {
                     this.source = new ImageSource();
                  }

                  this.source.readSource(node);
               } catch (IOException e) {
                  this.source = null;
                  throw e;
               }
            } else {
               reader.skipValue();
            }
         }
      }

      reader.endObject();
   }

   public final void resolveImage(SceneNode node) {
      if(this.source != null && !node.isInterrupted()) {
         ImageSource src = this.source;
         // The url is resolved only once; after reference is set, this step is skipped.
         if(src.url.length() != 0 && src.reference == null) {
            // A fragment reference is looked up as written; anything else gets "#" in front, so
            // "tex1" becomes "#tex1".
            if(SceneNode.isFragmentReference(src.url)) {
               src.reference = (ImageEntry)node.getElement(src.url);
            } else {
               src.reference = (ImageEntry)node.getElement("#" + src.url);
            }

            if(src.reference != null) {
               // Setting reference before recursing ends cycles. With A naming B and B naming A, A
               // resolves B and B resolves A. A's url step is then skipped because its reference
               // is already set.
               src.reference.resolveImage(node);
            }
         }

         // Embedded image given as a "data:image/<type>;base64,<data>" string.
         if(src.hex.length() != 0 && src.bitmap == null) {
            // indexOf gives -1 for a missing marker, making dataStart 6 and typeStart 10, which
            // the check below rejects. Example: "data:image/png;base64,..." gives typeStart 11,
            // typeEnd 14, type "png" and dataStart 22, just past the comma.
            int dataStart = src.hex.indexOf("base64") + 6 + 1;
            int typeStart = src.hex.indexOf("data:image") + 10 + 1;
            int typeEnd = src.hex.indexOf(";");
            if(dataStart > 6 && typeStart > 10 && typeEnd > 1) {
               String type = src.hex.substring(typeStart, typeEnd);
               byte[] data = Base64.decode(src.hex.substring(dataStart), 0);
               if(data != null && data.length != 0) {
                  // Upper-casing lets "png" match PNG. Only PNG, JPEG and BMP are decoded, so
                  // "jpg" yields no bitmap and hex is kept.
                  type = type.toUpperCase();
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                  options.inPreferredConfig = Bitmap.Config.RGB_565;
                  // inScaled false keeps the decoded size free of density scaling.
                  options.inScaled = false;
                  Matrix flip = new Matrix();
                  // A y scale of -1 flips rows top to bottom, and each unflipped copy is recycled
                  // once the flipped one exists.
                  flip.postScale(1.0F, -1.0F);
                  Bitmap bitmap = null;
                  if(type.equals("PNG")) {
                     try {
                        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        if(decoded != null) {
                           bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), flip, false);
                           decoded.recycle();
                        }
                     } catch (Exception e) {
                        String message = e.getMessage() + " " + e.toString();
                        message = message + "<<<<\n";
                        bitmap = null;
                     }
                  } else if(type.equals("JPEG")) {
                     try {
                        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        if(decoded != null) {
                           bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), flip, false);
                           decoded.recycle();
                        }
                     } catch (Exception e) {
                        String message = e.getMessage() + " " + e.toString();
                        message = message + "<<<<\n";
                        bitmap = null;
                     }
                  } else if(type.equals("BMP")) {
                     try {
                        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        if(decoded != null) {
                           bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), flip, false);
                           decoded.recycle();
                        }
                     } catch (Exception e) {
                        String message = e.getMessage() + " " + e.toString();
                        message = message + "<<<<\n";
                        bitmap = null;
                     }
                  }

                  if(bitmap != null) {
                     int width = bitmap.getWidth();
                     int height = bitmap.getHeight();
                     // Sizes that are not powers of two are scaled up to the next power of two.
                     if(VectorMath.isPowerOfTwo(width) && VectorMath.isPowerOfTwo(height)) {
                        src.bitmap = bitmap;
                     } else {
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int)VectorMath.nextPowerOfTwo(bitmap.getWidth()), (int)VectorMath.nextPowerOfTwo(bitmap.getHeight()), false);
                        if(scaled != null) {
                           bitmap.recycle();
                           src.bitmap = scaled;
                        }
                     }

                     // Clearing hex stops a second decode on later calls. When no bitmap came out,
                     // hex stays and the next call tries again.
                     src.hex = "";
                  }
               }
            }
         }
      }
   }
}
