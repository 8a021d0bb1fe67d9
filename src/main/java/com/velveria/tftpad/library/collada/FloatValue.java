/*
 * A scalar parameter backed by one float, which is read as a double and narrowed to float.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class FloatValue extends ScalarParam
{
	private float value = 0f;

	@Override
	public final float getValue()
	{
		return value;
	}

	@Override
	public final void setValue(float value)
	{
		this.value = value;
	}

	@Override
	public final void readValue(com.a.a.a.a reader) throws IOException
	{
		try
		{
			value = ((float) reader.nextDouble());
		}
		catch(IOException e)
		{
			// A failed read resets the value to 0 before the error is rethrown.
			value = 0f;
			throw e;
		}
	}
}
