/*
 * Holds a four-float value in an array reused across reads; a read failure clears the array and
 * rethrows, so getValues then returns null.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class FloatArrayValue extends ParamValue2 {
   private float[] values = null;

   @Override
   public final void readValue(com.a.a.a.a reader) throws IOException {
      try {
         if(this.values == null) {
            this.values = new float[4];
         }

         this.readFloats(reader, this.values);
      } catch (IOException e) {
         this.values = null;
         throw e;
      }
   }

   @Override
   public final float[] getValues() {
      return this.values;
   }
}
