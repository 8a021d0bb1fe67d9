/*
 * Reads the instance_material entries nested under technique_common_material into ResourceLink
 * objects, taking each entry's url as the link key and its symbol as the link name. resolve then
 * resolves every collected link against a context. read must run before resolve; if read finds no
 * entry, instances stays null and resolve does nothing.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BindMaterial extends ArrayReader
{
	/**
	 * Null rather than empty when no entry was read; it is assigned only after the whole object
	 * has been consumed.
	 */
	List instances = null;
	
	public final void read(SceneNode scene) throws IOException
	{
		com.a.a.a.a reader = scene.getReader();
		
		List list = null;
		
		reader.beginObject();
		while (reader.hasNext())
		{
			if (reader.nextName().equals("technique_common_material"))
			{
				reader.beginObject();
				while (reader.hasNext())
				{
					if (reader.nextName().equals("instance_material"))
					{
						reader.beginArray();
						while (reader.hasNext())
						{
							ResourceLink link = new ResourceLink();
							try
							{
								reader.beginObject();
								while (reader.hasNext())
								{
									final String name = reader.nextName();
									if (name.equals("url"))
										link.key = reader.nextString();
									else if (name.equals("symbol"))
										link.name = reader.nextString();
									else
										reader.skipValue();
								}
								reader.endObject();
								
								// The list is created lazily, so an instance_material array with
								// no entries leaves instances null.
								if (list == null)
									list = new ArrayList();
								list.add(link);
							}
							catch (IOException ex)
							{
								throw ex;
							}
						}
						reader.endArray();
					}
					else
					{
						reader.skipValue();
					}
				}
				reader.endObject();
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();
		
		if (list != null)
			instances = new ArrayList(list);
	}

	public final void resolve(SceneNode context)
	{
		if (instances != null)
		{
			for (Iterator it = instances.iterator(); it.hasNext();)
				((ResourceLink) it.next()).resolve(context);
		}
	}
}
