/*
 * Plain holder for a texture binding, with empty strings and zero defaults.
 */
package com.velveria.tftpad.library.collada;

public final class TextureBinding extends ArrayReader {
   int index = 0;
   String name = "";
   String sid = "";
   String target = "";
   Source binding = null;
   int count = 0;
}
