/*
 * Reads a node instance's visible flag, where any nonzero integer means visible, and its optional
 * bind_material block.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class NodeInstance extends ArrayReader
{
	boolean visible = true;
	BindMaterial material = null;
	
	public final void read(SceneNode context) throws IOException
	{
		com.a.a.a.a reader = context.getReader();
		
		reader.beginObject();
		while (reader.hasNext())
		{
			final String nodeName = reader.nextName();
			if (nodeName.equals("visible"))
				visible = reader.nextInt() != 0;
			else if (nodeName.equals("bind_material"))
			{
				BindMaterial material = new BindMaterial();
				// Any failure while reading the material is swallowed, and the material read
				// earlier, if any, is kept.
				try
				{
					material.read(context);
				}
				catch(Exception ex)
				{
					material = null;
				}
				
				if (material != null)
					this.material = material;
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();
	}
}
