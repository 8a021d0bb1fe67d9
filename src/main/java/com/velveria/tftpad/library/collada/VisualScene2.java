/*
 * Reads a visual scene's id, name, render mode, nodes and node references. link then resolves each
 * node's children and each reference against the context. read registers the scene under '#'
 * followed by its id and keeps only the entries that parsed. link must come after read and does
 * nothing for a list left null. countInstances counts the loaded cameras found on nodes that carry
 * a transform.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VisualScene2 extends BaseNode
{
	public String renderMode = "";
	public List nodes = null;
	public String name = "";
	public List nodeReferences = null;
	public int sortOrder = -1;
	public boolean locked = false;
	
	/**
	 * For example, a node with a transform and two camera loaders, one of whose resource is null,
	 * adds 1; a node without a transform adds nothing.
	 */
	public final int countInstances()
	{
		if (nodes != null)
		{
			int count = 0;
			
			for (Iterator it = nodes.iterator(); it.hasNext();)
			{
				SceneNode2 node = (SceneNode2) it.next();
				List cameras = node.cameraInstances;
				if (cameras != null)
				{
					for (Iterator it2 = cameras.iterator(); it2.hasNext();)
					{
						ResourceLoader load = (ResourceLoader) it2.next();
						Camera camera = load.resource;
						if (node.transform != null && camera != null)
							++count;
					}
				}
			}
			
			return count;
		}
		
		return 0;
	}
	
	public final void read(SceneNode context) throws IOException
	{
		com.a.a.a.a reader = context.getReader();
		
		List list = null;
		List refs = null;
		
		reader.beginObject();
		while (reader.hasNext())
		{
			final String name = reader.nextName();
			if (name.equals("id"))
			{
				id = reader.nextString();
				context.putElement('#' + id, this);
			}
			else if (name.equals("name"))
			{
				this.name = reader.nextString();
			}
			else if (name.equals("render_mode"))
			{
				renderMode = reader.nextString();
			}
			else if (name.equals("node"))
			{
				reader.beginArray();
				while (reader.hasNext())
				{
					SceneNode2 node = new SceneNode2();
					try
					{
						// A node that fails to parse is dropped rather than aborting the scene,
						// and reading goes on with the next array entry.
						node.parse(context);
					}
					catch(IOException ex)
					{
						node = null;
					}
					
					if (node != null)
					{
						if (list == null)
							list = new ArrayList();
						list.add(node);
					}
				}
				reader.endArray();
			}
			else if (name.equals("node_reference"))
			{
				reader.beginArray();
				while (reader.hasNext())
				{
					InstanceReference ref = new InstanceReference();
					try
					{
						ref.parse(context);
					}
					catch (IOException ex)
					{
						// A failed reference is dropped in the same way as a failed node.
						ref = null;
					}
					
					if (ref != null)
					{
						if (refs == null)
							refs = new ArrayList();
						refs.add(ref);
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
		
		// Empty lists stay null, so callers only need to test nodes and nodeReferences for null.
		if (list != null && list.size() != 0)
			nodes = new ArrayList(list);
		
		if (refs != null && refs.size() != 0)
			this.nodeReferences = new ArrayList(refs);
	}
	
	public final void link(SceneNode context)
	{
		// The interrupt check runs before each pass, so an interrupt raised while linking nodes
		// skips the reference pass entirely.
		if (this.nodes != null && !context.isInterrupted())
		{
			for (Iterator it = nodes.iterator(); it.hasNext();)
				((SceneNode2) it.next()).resolveChildren(context);
		}
		
		if (this.nodeReferences != null && !context.isInterrupted())
		{
			for (Iterator it = nodeReferences.iterator(); it.hasNext();)
				((InstanceReference) it.next()).resolve(context);
		}
	}
}
