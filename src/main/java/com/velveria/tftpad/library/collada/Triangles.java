/*
 * A triangle-list primitive with three indices per triangle. build creates a GL_TRIANGLES
 * IndexedMesh once and keeps it only when bindSources succeeds; position detection is left to
 * Primitives.
 */
package com.velveria.tftpad.library.collada;

import android.opengl.GLES20;

import com.velveria.tftpad.library.scenegraph.IndexedMesh;

public final class Triangles extends Primitives
{
	public Triangles()
	{
		stride = 3;
	}
	
	public final void build(SceneNode context, Mesh parent)
	{
		if (geometry == null && !context.isInterrupted())
		{
			IndexedMesh mesh = new IndexedMesh((short) GLES20.GL_TRIANGLES);
			if (bindSources(context, parent, mesh))
				geometry = mesh;
		}
	}
	
	@Override
	public final boolean hasPositionInput()
	{
		return super.hasPositionInput();
	}
}
