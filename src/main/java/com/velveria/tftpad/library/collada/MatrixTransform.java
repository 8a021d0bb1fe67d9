/*
 * A transform holding a 16-float matrix. The matrix is filled either from a 'data' value of four
 * nested rows or from an array that is copied in, and fillMatrix copies it out.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class MatrixTransform extends Transform
{
	private float[] matrixData = null;
	
	@Override
	public final void read(com.a.a.a.a reader) throws IOException
	{
		reader.beginObject();
		while (reader.hasNext())
		{
			if (reader.nextName().equals("data"))
			{
				try
				{
					if (matrixData == null)
						matrixData = new float[16];
					
					if (matrixData != null)
					{
						reader.beginArray();
						int index = 0;
						// Values go into one flat array in reading order: the first row fills
						// indices 0 to 3, the second fills 4 to 7, and so on.
						for (int i = 0; i < 4; ++i)
						{
							reader.beginArray();
							while (reader.hasNext())
								matrixData[index++] = ((float) reader.nextDouble());
							reader.endArray();
						}
						reader.endArray();
					}
				}
				catch (IOException e)
				{
					matrixData = null;
					throw e;
				}
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();
	}
	
	@Override
	protected final void setMatrix(float[] matrix)
	{
		if (matrix != null)
		{
			matrixData = new float[matrix.length];
			if (matrixData != null)
				System.arraycopy(matrix, 0, matrixData, 0, matrix.length);
		}
	}
	
	@Override
	public final boolean fillMatrix(float[] matrix)
	{
		boolean result = false;
		
		if (matrixData != null)
		{
			// Copies as many floats as the destination holds, so callers pass a 16-element array.
			// The method returns false when no matrix was ever read or set.
			System.arraycopy(matrixData, 0, matrix, 0, matrix.length);
			result = true;
		}
		
		return result;
	}
}
