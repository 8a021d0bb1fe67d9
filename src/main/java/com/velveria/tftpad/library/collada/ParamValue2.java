/*
 * Base for parameter values. By default there are no values and no id, and readValue throws an
 * IOException. setAlpha writes only when getValues returns exactly four floats and reports whether
 * it did.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public abstract class ParamValue2 extends ArrayReader {
   public float[] getValues() {
      return null;
   }

   protected void readValue(com.a.a.a.a reader) throws IOException {
      throw new IOException("Unexpected object");
   }

   public String getId() {
      return null;
   }

   public final boolean setAlpha(float alpha) {
      boolean updated = false;
      float[] values = this.getValues();
      if(values != null && values.length == 4) {
         values[3] = alpha;
         updated = true;
      }

      return updated;
   }
}
