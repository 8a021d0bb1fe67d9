/*
 * Holds the colour and scalar parameters of a Phong material, read from one reader object.
 * Colour-like entries go through readColor, numeric ones through readFloat, and unknown keys are
 * skipped. Shininess is clamped to 0..128 as it is read. Transparency is the one setting changed
 * after parsing: getTransparency reports 1.0 when none was read, makeTranslucent forces 0.5
 * (creating the value if needed), and makeOpaque restores 1.0.
 */
package com.velveria.tftpad.library.collada;

public final class PhongMaterial extends ColorOrTexture {
    ParamValue2 emission = null;
    ParamValue2 ambient = null;
    ParamValue2 diffuse = null;
    ParamValue2 specular = null;
    ScalarParam shininess = null;
    ParamValue2 reflective = null;
    ScalarParam reflectivity = null;
    ParamValue2 bumpMap = null;
    ScalarParam transparency = null;
    ScalarParam reflectivityTexture = null;

    @Override // com.velveria.tftpad.library.collada.ColorOrTexture
    public final ParamValue2 getEmission() {
        return this.emission;
    }

    @Override // com.velveria.tftpad.library.collada.ColorOrTexture
    public final void read(com.a.a.a.a reader) throws java.io.IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("emission")) {
                this.emission = readColor(reader);
            } else if (key.equals("diffuse")) {
                this.diffuse = readColor(reader);
            } else if (key.equals("transparency")) {
                this.transparency = readFloat(reader);
            } else if (key.equals("ambient")) {
                this.ambient = readColor(reader);
            } else if (key.equals("specular")) {
                this.specular = readColor(reader);
            } else if (key.equals("shininess")) {
                this.shininess = readFloat(reader);
                // Clamp example: a shininess of 200 is stored as 128, -3 is stored as 0, and 40 is
                // left as it is.
                float value = this.shininess.getValue();
                if (value < 0.0f) {
                    this.shininess.setValue(0.0f);
                } else if (value > 128.0f) {
                    this.shininess.setValue(128.0f);
                }
            } else if (key.equals("reflective")) {
                this.reflective = readColor(reader);
            } else if (key.equals("reflectivity")) {
                this.reflectivity = readFloat(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    @Override // com.velveria.tftpad.library.collada.ColorOrTexture
    public final ParamValue2 getDiffuse() {
        return this.diffuse;
    }

    @Override // com.velveria.tftpad.library.collada.ColorOrTexture
    public final ParamValue2 getAmbient() {
        return this.ambient;
    }

    @Override // com.velveria.tftpad.library.collada.ColorOrTexture
    public final ParamValue2 getSpecular() {
        return this.specular;
    }

    @Override // com.velveria.tftpad.library.collada.ColorOrTexture
    public final ScalarParam getShininess() {
        return this.shininess;
    }

    @Override // com.velveria.tftpad.library.collada.ColorOrTexture
    public final ScalarParam getReflectivity() {
        return this.reflectivity;
    }

    @Override // com.velveria.tftpad.library.collada.ColorOrTexture
    public final float getTransparency() {
        // With no transparency entry, the material reports 1.0, the same value makeOpaque writes.
        return this.transparency != null ? this.transparency.getValue() : 1.0f;
    }

    @Override // com.velveria.tftpad.library.collada.ColorOrTexture
    public final boolean makeTranslucent() {
        if (this.transparency == null) {
            // A FloatValue is created here so that a material read without any transparency can
            // still be made translucent.
            this.transparency = new FloatValue();
        }
        this.transparency.setValue(0.5f);
        return true;
    }

    @Override // com.velveria.tftpad.library.collada.ColorOrTexture
    public final boolean makeOpaque() {
        // With no transparency value there is nothing to change, since getTransparency already
        // reports 1.0; the result is true either way.
        if (this.transparency != null) {
            this.transparency.setValue(1.0f);
            return true;
        }
        return true;
    }
}
