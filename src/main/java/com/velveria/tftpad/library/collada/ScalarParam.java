/*
 * Base for scalar parameters: by default the value is 1, setValue ignores its argument and
 * readValue throws.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public abstract class ScalarParam extends ArrayReader {
   public float getValue() {
      return 1.0F;
   }

   public void setValue(float value) {
   }

   protected void readValue(com.a.a.a.a reader) throws IOException {
      throw new IOException("Unexpected object");
   }
}
