/*
 * A point-list primitive with one index per point. build creates a GL_POINTS IndexedMesh and keeps
 * it only when bindSources succeeds.
 */
package com.velveria.tftpad.library.collada;

import android.opengl.GLES20;

import com.velveria.tftpad.library.scenegraph.IndexedMesh;

import java.util.Iterator;

public final class Points extends Primitives
{
	public Points()
	{
		stride = 1;
	}
	
	public final void build(SceneNode context, Mesh parent)
	{
		// Skipped when a mesh already exists or the context is interrupted, so repeated calls do
		// not rebuild the mesh.
		if (geometry == null && !context.isInterrupted())
		{
			IndexedMesh mesh = new IndexedMesh((short) GLES20.GL_POINTS);
			if (bindSources(context, parent, mesh))
				geometry = mesh;
		}
	}
	
	@Override
	public final boolean hasPositionInput()
	{
		// Scans the input bindings for one whose name is the POSITION string. It returns false
		// when there are no inputs.
		if (inputs != null && inputs.size() != 0)
		{
			for (Iterator it = inputs.iterator(); it.hasNext();)
			{
				if (((TextureBinding) it.next()).name == "POSITION")
					return true;
			}
		}
		return false;
	}
}
