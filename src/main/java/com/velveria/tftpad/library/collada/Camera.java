/*
 * Reads a camera's name, id and optics from the context's reader, and registers the camera in the
 * context under '#' followed by its id.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class Camera extends BaseNode
{
	private String name = "";
	public OpticsReader optics = null;

	public final void read(SceneNode context) throws IOException
	{
		com.a.a.a.a reader = context.getReader();
		
		reader.beginObject();
		while (reader.hasNext())
		{
			final String nodeName = reader.nextName();
			if (nodeName.equals("name"))
			{
				name = reader.nextString();
			}
			else if (nodeName.equals("id"))
			{
				id = reader.nextString();
				context.putElement('#' + id, this);
			}
			else if (nodeName.equals("optics"))
			{
				try
				{
					if (optics == null)
						optics = new OpticsReader();
					optics.parse(context);
				}
				catch(IOException e)
				{
					// A failed optics parse clears optics before the error propagates, so no
					// half-filled optics reader is kept.
					optics = null;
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
}
