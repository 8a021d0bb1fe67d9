/*
 * Shading-model base plus the shared readers its subclasses use to turn a JSON effect node into
 * parameters. read is the entry point: a subclass overrides it and, for each field, calls
 * readFloat for scalar values or readColor for values that may be a color or a texture. Both
 * helpers consume exactly one object from the reader and return null when the expected key never
 * appears.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

/**
 * Base for the shading models of an effect. By default it is neither color-only nor float-type,
 * can't be made translucent or opaque, and returns null parameters and a transparency of 1.
 */
public abstract class ColorOrTexture extends ArrayReader {
    public boolean makeOpaque() {
        return false;
    }

    public boolean isColor() {
        return false;
    }

    public boolean isFloat() {
        return false;
    }

    public boolean makeTranslucent() {
        return false;
    }

    /**
     * Subclasses that accept an object override this. Any shading model left on the default makes
     * Effect.parse fail with this exception.
     */
    protected void read(final com.a.a.a.a reader) throws IOException {
        throw new IOException("Unexpected object");
    }

    /**
     * Only "float" keys produce a value, and each one replaces the previous, so the last wins.
     * Other keys are skipped, and an object without "float" returns null.
     */
    protected static ScalarParam readFloat(final com.a.a.a.a reader) throws IOException {
        ScalarParam param = null;
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("float")) {
                param = new FloatValue();
                param.readValue(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return param;
    }

    /**
     * "color" yields a FloatArrayValue and "texture" a TextureValue. A later key of either kind
     * replaces an earlier one, so the returned type follows the last key in the object.
     */
    protected static ParamValue2 readColor(final com.a.a.a.a reader) throws IOException {
        ParamValue2 param = null;
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("color")) {
                param = new FloatArrayValue();
                applyValue(reader, param);
            } else if (name.equals("texture")) {
                param = new TextureValue();
                applyValue(reader, param);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return param;
    }

    /**
     * The null guard lets callers pass any value; a null one consumes nothing from the reader.
     */
    private static void applyValue(final com.a.a.a.a reader, final ParamValue2 value) throws IOException {
        if (value != null) {
            value.readValue(reader);
        }
    }

    public ScalarParam getShininess() {
        return null;
    }

    public ParamValue2 getEmission() {
        return null;
    }

    public ParamValue2 getDiffuse() {
        return null;
    }

    public ParamValue2 getAmbient() {
        return null;
    }

    public float getTransparency() {
        return 1.0f;
    }

    public ScalarParam getReflectivity() {
        return null;
    }

    public ParamValue2 getSpecular() {
        return null;
    }
}
