/*
 * Reads a shading block whose color keys go through readColor and whose float keys go through
 * readFloat. A repeated key replaces the earlier value, and unknown keys are skipped.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

/**
 * Color-only shading block, drawn in its emission color without lighting.
 */
public final class ShadingTechnique extends ColorOrTexture {
   /**
    * Only emission is public and returned by getEmission; the other parameters are read but used
    * only here.
    */
   public ParamValue2 emission = null;
   private ParamValue2 reflective = null;
   private ScalarParam reflectivity = null;
   private ParamValue2 transparent = null;
   private ScalarParam transparency = null;
   private ScalarParam indexOfRefraction = null;

   @Override
   public final ParamValue2 getEmission() {
      return this.emission;
   }

   @Override
   public final void read(com.a.a.a.a reader) throws IOException {
      reader.beginObject();

      while(reader.hasNext()) {
         String key = reader.nextName();
         if(key.equals("emission")) {
            this.emission = readColor(reader);
         } else if(key.equals("reflective")) {
            this.reflective = readColor(reader);
         } else if(key.equals("reflectivity")) {
            this.reflectivity = readFloat(reader);
         } else if(key.equals("transparent")) {
            this.transparent = readColor(reader);
         } else if(key.equals("transparency")) {
            this.transparency = readFloat(reader);
         } else if(key.equals("index_of_refraction")) {
            this.indexOfRefraction = readFloat(reader);
         } else {
            reader.skipValue();
         }
      }

      reader.endObject();
   }

   @Override
   public final float getTransparency() {
      // Without a transparency key the transparency is 1.
      return this.transparency != null?this.transparency.getValue():1.0F;
   }

   @Override
   public final boolean isColor() {
      return true;
   }
}
