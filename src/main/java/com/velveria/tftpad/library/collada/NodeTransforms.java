/*
 * Reads a node's list of transforms and folds them into one 4x4 matrix. Each array entry is an
 * object whose keys name a transform kind. matrix and lookat become Transform objects that read
 * themselves. rotate, translate and scale are turned into MatrixTransform objects at read time
 * using android.opengl.Matrix, and are dropped when the result is the identity. getMatrix then
 * multiplies the kept transforms in list order.
 */
package com.velveria.tftpad.library.collada;

import android.opengl.Matrix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NodeTransforms extends ArrayReader
{
	public List transforms = null;
	
	/**
	 * Reads the object's 'data' key into a new array of the given size. Returns null when the key
	 * is absent or when the two-argument readFloats reports a count other than size, for example 2
	 * values read for a size of 3.
	 */
	private static float[] readFloats(com.a.a.a.a reader, int size) throws IOException
	{
		float[] result = null;
		
		reader.beginObject();
		while (reader.hasNext())
		{
			if (reader.nextName().equals("data"))
			{
				if (result == null)
					result = new float[size];
				
				int count = readFloats(reader, result);
				if (count != size)
					result = null;
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();
		
		return result;
	}
	
	public final void read(SceneNode context) throws IOException
	{
		com.a.a.a.a reader = context.getReader();
		
		List list = null;
		
		reader.beginArray();
		while (reader.hasNext())
		{
			Transform transform = null;

			reader.beginObject();
			while (reader.hasNext())
			{
				final String name = reader.nextName();
				if (name.equals("matrix"))
				{
					transform = new MatrixTransform();
					try
					{
						transform.read(reader);
					}
					catch (IOException e)
					{
						transforms = null;
						throw e;
					}
				}
				else if (name.equals("lookat"))
				{
					transform = new CameraLookAt();
					try
					{
						transform.read(reader);
					}
					catch (IOException e)
					{
						transforms = null;
						throw e;
					}
				}
				else if (name.equals("rotate"))
				{
					float[] values = readFloats(reader, 4);
					// The values are axis x, y, z followed by an angle passed through toDegrees,
					// so the angle is in radians; {0,0,1,1.5708} rotates 90 degrees about z. A
					// zero angle adds no transform.
					if (values != null && values[3] != 0)
					{
						float[] matrix = new float[16];
						Matrix.setIdentityM(matrix, 0);
						Matrix.rotateM(matrix, 0, (float) Math.toDegrees(values[3]), values[0], values[1], values[2]);
						if (!SceneNode.isIdentity(matrix))
						{
							transform = new MatrixTransform();
							transform.setMatrix(matrix);
						}
					}
				}
				else if (name.equals("translate"))
				{
					float[] values = readFloats(reader, 3);
					if (values != null)
					{
						float[] matrix = new float[16];
						Matrix.setIdentityM(matrix, 0);
						Matrix.translateM(matrix, 0, values[0], values[1], values[2]);
						if (!SceneNode.isIdentity(matrix))
						{
							transform = new MatrixTransform();
							transform.setMatrix(matrix);
						}
					}
				}
				else if (name.equals("scale"))
				{
					float[] values = readFloats(reader, 3);
					if (values != null)
					{
						float[] matrix = new float[16];
						Matrix.setIdentityM(matrix, 0);
						Matrix.scaleM(matrix, 0, values[0], values[1], values[2]);
						if (!SceneNode.isIdentity(matrix))
						{
							transform = new MatrixTransform();
							transform.setMatrix(matrix);
						}
					}
				}
				else
				{
					reader.skipValue();
				}
				
				// A transform is added after each key, so one entry object with several kind keys
				// contributes several transforms in key order.
				if (transform != null)
				{
					if (list == null)
						list = new ArrayList();
					list.add(transform);
					transform = null;
				}
			}
			reader.endObject();
		}
		reader.endArray();
		
		// An interrupt discards everything read in this call and leaves transforms unchanged.
		if (list != null && !context.isInterrupted())
			transforms = new ArrayList(list);
	}

	public final float[] getMatrix()
	{
		float[] matrix = null;
		
		if (transforms != null)
		{
			// A single transform is copied directly. If it has no matrix, the result is null
			// rather than the identity.
			if (transforms.size() == 1)
			{
				matrix = new float[16];
				Transform transform = (Transform) transforms.get(0);
				if (!transform.fillMatrix(matrix))
					matrix = null;
			}
			else
			{
				// With several transforms, or an empty list, the product starts from the identity
				// and multiplies each matrix on the right. For the list [T, S] the result is T
				// times S, so S acts on a point first. Transforms that report no matrix are
				// skipped, and an empty list yields the identity.
				matrix = new float[16];
				float[] temp = new float[16];
				float[] temp1 = new float[16];
				Matrix.setIdentityM(matrix, 0);
				
				for (Iterator it = transforms.iterator(); it.hasNext();)
				{
					Transform transform = (Transform) it.next();
					
					if (transform.fillMatrix(temp))
					{
						Matrix.multiplyMM(temp1, 0, matrix, 0, temp, 0);
						System.arraycopy(temp1, 0, matrix, 0, matrix.length);
					}
				}
			}
		}
		
		return matrix;
	}
}
