package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class NodeInstance extends ArrayReader
{
	boolean visible = true;
	BindMaterial material = null;
	
	/**
	 * A bind_material that fails to read is dropped and any earlier one is kept. visible is true
	 * unless read as zero.
	 */
	public final void read(SceneNode context) throws IOException
	{
		com.a.a.a.a reader = context.getReader();
		
		reader.d();
		while (reader.f())
		{
			final String nodeName = reader.h();
			if (nodeName.equals("visible"))
				visible = reader.m() != 0;
			else if (nodeName.equals("bind_material"))
			{
				BindMaterial material = new BindMaterial();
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
				reader.n();
			}
		}
		reader.e();
	}
}
