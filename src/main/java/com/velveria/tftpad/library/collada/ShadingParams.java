/*
 * Holds the color and scalar parameters of a shading model, read from an object whose keys name
 * each parameter. Colors go through readColor and scalars through readFloat. Unknown keys are
 * skipped, and any parameter absent from the input stays null. The class can also switch every
 * present color between half and full alpha.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class ShadingParams extends ColorOrTexture
{
	ParamValue2 emission = null;
	ParamValue2 ambient = null;
	ParamValue2 diffuse = null;
	ParamValue2 specular = null;
	ScalarParam shininess = null;
	ParamValue2 reflective = null;
	ScalarParam reflectivity = null;
	ParamValue2 transparent = null;
	ScalarParam transparency = null;
	ScalarParam extra = null;
	
	@Override
	public final ParamValue2 getEmission()
	{
		return this.emission;
	}

	@Override
	public final void read(com.a.a.a.a reader) throws IOException
	{
		reader.beginObject();
		while (reader.hasNext())
		{
			String name = reader.nextName();
			if (name.equals("emission"))
				emission = readColor(reader);
			else if (name.equals("diffuse"))
				diffuse = readColor(reader);
			else if (name.equals("transparency"))
				transparency = readFloat(reader);
			else if (name.equals("ambient"))
				ambient = readColor(reader);
			else if (name.equals("specular"))
				specular = readColor(reader);
			else if (name.equals("shininess"))
			{
				// Shininess is clamped to the range 0 to 128, so a stored 200 becomes 128 and -5
				// becomes 0.
				shininess = readFloat(reader);
				
				final float value = shininess.getValue();
				if (value < 0)
					shininess.setValue(0);
				else if (value > 128)
					shininess.setValue(128);
			}
			else if (name.equals("reflective"))
				reflective = readColor(reader);
			else if (name.equals("reflectivity"))
				reflectivity = readFloat(reader);
			else if (name.equals("transparent"))
				transparent = readColor(reader);
			else
				reader.skipValue();
		}
		reader.endObject();
	}

	@Override
	public final ParamValue2 getDiffuse()
	{
		return this.diffuse;
	}
	
	@Override
	public final ParamValue2 getAmbient()
	{
		return this.ambient;
	}
	
	@Override
	public final ParamValue2 getSpecular()
	{
		return this.specular;
	}
	
	@Override
	public final ScalarParam getShininess()
	{
		return this.shininess;
	}
	
	@Override
	public final ScalarParam getReflectivity()
	{
		return this.reflectivity;
	}
	
	@Override
	public final float getTransparency()
	{
		// A missing transparency counts as fully opaque, 1.
		return this.transparency != null ? this.transparency.getValue() : 1f;
	}
	
	@Override
	public final boolean makeTranslucent()
	{
		// Creates a transparency value when needed, so getTransparency reports 0.5 afterwards.
		// Every color that is present gets alpha 0.5, and the method always returns true.
		if (this.transparency == null)
			this.transparency = new FloatValue();
		this.transparency.setValue(0.5f);
		
		if (emission != null)
			emission.setAlpha(0.5f);
		
		if (ambient != null)
			ambient.setAlpha(0.5f);
		
		if (diffuse != null)
			diffuse.setAlpha(0.5f);
		
		if (specular != null)
			specular.setAlpha(0.5f);
		
		if (reflective != null)
			reflective.setAlpha(0.5f);
		
		if (transparent != null)
			transparent.setAlpha(0.5f);

		return true;
	}
	
	@Override
	public final boolean makeOpaque()
	{
		// Unlike makeTranslucent, this method creates no transparency value; when none exists,
		// getTransparency already returns 1.
		if (transparency != null)
			transparency.setValue(1f);
		
		if (emission != null)
			emission.setAlpha(1f);
		
		if (ambient != null)
			ambient.setAlpha(1f);
		
		if (diffuse != null)
			diffuse.setAlpha(1f);
		
		if (specular != null)
			specular.setAlpha(1f);
		
		if (reflective != null)
			reflective.setAlpha(1f);
		
		if (transparent != null)
			transparent.setAlpha(1f);
		
		return true;
	}
}
