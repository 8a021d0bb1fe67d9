/*
 * Parses a controller as either one comodel or a list of origin comodels, each a ColladaDocument2.
 * attach forwards resolveBindings to them and resolve forwards renderScene. The single comodel is
 * used whenever it is set; the origin list is used only when no comodel was read and the list is
 * non-empty. read and attach stop doing work once the context reports an interrupt.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Controller extends BaseNode
{
	private ColladaDocument2 comodel = null;
	private List originComodels = null;
	
	public final void read(SceneNode context) throws IOException
	{
		com.a.a.a.a reader = context.getReader();
		
		reader.beginObject();
		while (reader.hasNext())
		{
			final String nodeName = reader.nextName();
			// After an interrupt every remaining value is skipped, so the reader still reaches the
			// object's end and endObject matches.
			if (context.isInterrupted())
				reader.skipValue();
			else if (nodeName.equals("id"))
			{
				id = reader.nextString();
				context.putElement('#' + id, this);
			}
			else if (nodeName.equals("comodel"))
			{
				comodel = new ColladaDocument2();
				try
				{
					comodel.parse(context);
				}
				catch(IOException e)
				{
					comodel = null;
					throw e;
				}
			}
			else if (nodeName.equals("origin_comodels"))
			{
				List comodels = null;

				reader.beginArray();
				while (reader.hasNext())
				{
					ColladaDocument2 item = new ColladaDocument2();
					try
					{
						item.parse(context);
						
						if (comodels == null)
							comodels = new ArrayList();
						comodels.add(item);
					}
					catch(IOException e)
					{
						throw e;
					}
				}
				reader.endArray();
				
				// An interrupt during the list discards it and leaves originComodels as it was.
				if (comodels != null && !context.isInterrupted())
					originComodels = new ArrayList(comodels);
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	public final void attach(SceneNode context)
	{
		if (!context.isInterrupted())
		{
			if (originComodels != null && originComodels.size() != 0 && comodel == null)
			{
				for (Iterator it = originComodels.iterator(); it.hasNext();)
					((ColladaDocument2) it.next()).resolveBindings(context);
			}
			else if (comodel != null)
			{
				comodel.resolveBindings(context);
			}
		}
	}
	
	public final void resolve(SceneNode context)
	{
		// Unlike attach, resolve does not check for an interrupt.
		if (originComodels != null && originComodels.size() != 0 && comodel == null)
		{
			for (Iterator it = originComodels.iterator(); it.hasNext();)
				((ColladaDocument2) it.next()).renderScene(context);
		}
		else if (comodel != null)
		{
			comodel.renderScene(context);
		}
	}
}
