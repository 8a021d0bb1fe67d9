/*
 * A line-list primitive whose geometry is an IndexedMesh drawn as GL_LINES and built on demand
 * from the mesh's sources.
 */
package com.velveria.tftpad.library.collada;

import android.opengl.GLES20;

import com.velveria.tftpad.library.scenegraph.IndexedMesh;

public final class LinesPrimitive extends Primitives
{
	/**
	 * <lines>*
	 * <p>
	 * Each line primitive is described by two consecutive vertices.
     */
    public LinesPrimitive()
    {
        this.stride = 2;
    }

    public final void apply( SceneNode parseNode, Mesh mesh )
    {
        // Once geometry exists the call does nothing. If bindSources fails, geometry stays null
        // and a later call tries again.
        if ( ( geometry != null ) || parseNode.isInterrupted() )
        {
            return;
        }
        IndexedMesh dst = new IndexedMesh( (short) GLES20.GL_LINES );
        if ( bindSources( parseNode, mesh, dst ) )
        {
            geometry = dst;
        }
    }

    @Override
    public final boolean hasPositionInput()
    {
        return super.hasPositionInput();
    }
}
