/*
 * Holds Phong shading parameters read from one object: colours through readColor, scalar values
 * through readFloat, and unrecognised members skipped so the reader finishes at the object's end.
 */
package com.velveria.tftpad.library.collada;

public final class PhongEffect extends ColorOrTexture {

	/**
	 * Fields stay null until read assigns them, so getters return null for members absent from the
	 * object.
	 */
	ParamValue2 emission = null;
	ParamValue2 ambient = null;
	ParamValue2 diffuse = null;
	ParamValue2 reflective = null;
	ScalarParam reflectivity = null;
	ParamValue2 reflectance = null;
	ScalarParam transparency = null;
	ScalarParam refraction = null;

	@Override
	public final boolean isFloat() {
		return true;
	}

	@Override
	public final ParamValue2 getEmission() {
		return this.emission;
	}

	/**
	 * Returns 1.0F when no transparency member was read, otherwise the parsed ScalarParam's value.
	 */
	@Override
	public final float getTransparency() {
		return (this.transparency != null) ? this.transparency.getValue()
				: 1.0F;
	}

	@Override
	public final void read(final com.a.a.a.a reader) throws java.io.IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			final String name = reader.nextName();
			// A repeated member name overwrites the earlier value.
			if (name.equals("emission")) {
				this.emission = readColor(reader);
			} else if (name.equals("diffuse")) {
				this.diffuse = readColor(reader);
			} else if (name.equals("transparency")) {
				this.transparency = readFloat(reader);
			} else if (name.equals("ambient")) {
				this.ambient = readColor(reader);
			} else if (name.equals("reflective")) {
				this.reflective = readColor(reader);
			} else if (name.equals("reflectivity")) {
				this.reflectivity = readFloat(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	@Override
	public final ParamValue2 getDiffuse() {
		return this.diffuse;
	}

	@Override
	public final ParamValue2 getAmbient() {
		return this.ambient;
	}

	@Override
	public final ScalarParam getReflectivity() {
		return this.reflectivity;
	}
}
