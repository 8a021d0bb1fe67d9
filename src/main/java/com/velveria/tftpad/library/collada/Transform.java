/*
 * The base class for node transforms. By default, read and setMatrix do nothing, and fillMatrix
 * and fillInverse return false, meaning no matrix is available.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public abstract class Transform extends ArrayReader
{
	protected void read(com.a.a.a.a reader) throws IOException
	{
	}
	
	protected void setMatrix(float[] matrix)
	{
	}
	
	public boolean fillMatrix(float[] matrix)
	{
		return false;
	}
	
	public boolean fillInverse(float[] matrix)
	{
		return false;
	}
}
