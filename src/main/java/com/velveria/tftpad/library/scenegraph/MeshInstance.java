package com.velveria.tftpad.library.scenegraph;

import com.velveria.tftpad.library.collada.Material;

import javax.microedition.khronos.opengles.GL11;

/**
 * A placement of an IndexedMesh in the scene, with an optional world
 * transform and the material state used for sorting and batching.
 */
public final class MeshInstance implements Comparable
{
	// Members
	private final IndexedMesh mesh;
	private float[] transform;	// Optional world transform
	
	private Material baseState;
	private Material overrideState;	// Takes precedence over baseState when set
	
	private short sortMode;		// 0: by material, 1: by opacity, 2: by mesh
	private int flags;			// 2: buffers loaded, 4: mirrored transform
	
	/**
	 * Constructor.
	 * 
	 * @param mesh -- The mesh to place
	 */
	public MeshInstance( IndexedMesh mesh )
	{
		// Mandatory attributes
		this.mesh = mesh;
		
		// Optional rendering info
		this.transform = null;
		this.baseState = null;
		this.overrideState = null;
		this.sortMode = 0;
		this.flags = 0;
	}
	
	/**
	 *	Updates the loaded flag.
	 */
	private void setLoaded( boolean flag )
	{
		if ( flag )
			this.flags |= 2;
		else this.flags &= ~2;
	}
	
	/**
	 *	Determines if the transform has a negative determinant,
	 *	which mirrors the vertex ordering.
	 */
	private boolean hasMirroredTransform()
	{
        return ( ( this.flags & 4 ) != 0 );
	}
	
	//--Material methods-------------------------------
	/**
	 * Sets the drawable's base material.
	 * 
	 * @param state -- Material settings to apply for the given visual
	 * element
	 */
	public final void setBaseState(Material state)
	{
		this.baseState = state;
	}

	/**
	 *	Sets the sort mode; values other than 0, 1 and 2 are ignored.
	 */
	public final void setSortMode( short mode )
	{
		// Values other than 0, 1 and 2 leave the mode unchanged.
		switch ( mode )
		{
		case 0 :
			this.sortMode = 0;
			break;
		case 1 :
			this.sortMode = 1;
			break;
		case 2 :
			this.sortMode = 2;
			break;
		default :
			break;
		}
	}
	
	/**
	 *	Stores the given transform by reference and marks it as
	 *	mirrored when its determinant is negative.
	 */
	public final void setTransform( float[] transform )
	{
		this.transform = transform;
		
		// Flag 4 follows the latest transform, so an unmirrored or null one clears it.
		boolean badOrdering = ( ( transform != null ) && ( VectorMath.determinant( this.transform ) < 0.0 ) );
		if ( badOrdering )
			this.flags |= 4;
		else this.flags &= ~4;
	}
	
	/**
	 *	Loads the mesh's buffers to the GPU.
	 */
	public final boolean load( GL11 gl )
	{
		//--Create buffers---------------------------------------
		boolean loaded;
		// A failed prepare leaves the loaded flag as it was.
		if ( this.mesh.prepareArrays( gl ) )
		{
			setLoaded( true );

			loaded = true;
		}
		else loaded = false;
		
		return loaded;
	}
	
	/**
	 *	Returns the world transform by reference, or null.
	 */
	public final float[] getTransform()
	{
		return this.transform;
	}
	
	/**
	 *  Gets the current state: the override state if set, otherwise
	 *  the base state.
	 */
	public final Material getState()
	{
		return ( this.overrideState != null ? this.overrideState : this.baseState );
	}
	
	/**
	 * Sets the state that takes precedence over the base state.
	 * 
	 * @param state
	 */
	public final void setOverrideState( Material state )
	{
		this.overrideState = state;
	}

	/**
	 * Deletes the drawable's buffers from the GPU.
	 */
	public final void unload( GL11 gl )
	{
		//--Delete buffers---------------------------------------
		this.mesh.unbindArrays( gl );
		setLoaded(false);
	}
	
	/**
	 * Comparison method used for sorting.
	 */
	@Override
	public final int compareTo( Object meshReference )
	{
		// The rule used follows this instance's sort mode, not the other's.
		MeshInstance mesh = ( MeshInstance )meshReference;
		Material mesh_c = this.getState();
		if ( this.sortMode == 0 )
		{
			Material mesh_t = mesh.getState();

			if ( mesh_t == mesh_c ) ;
			else if ( ( mesh_t != null ) && ( mesh_c != null ) )
			{
				// The other's id is compared with this one's, so material order is descending by
				// id.
				return mesh_t.getId().compareTo( mesh_c.getId() );
			}
			else if ( ( mesh_t != null ) && ( mesh_c == null ) )
			{
				// Instances without a state sort before those with one.
				return -1;
			}
			else if ( ( mesh_t == null ) && ( mesh_c != null ) )
			{
				return 1;
			}
		}
		else if ( this.sortMode == 1 )
		{
			Material mesh_t = mesh.getState();

			// Drawables without state keep their order
			if ( ( mesh_t == null ) || ( mesh_c == null ) )
			{
				// A missing state on either side compares as equal.
				return 0;
			}
			if ( mesh_t.getOpacity() != mesh_c.getOpacity() )
			{
				// Higher opacity sorts first.
				if ( mesh_c.getOpacity() < mesh_t.getOpacity() )
					return 1;
				if ( mesh_c.getOpacity() > mesh_t.getOpacity() )
					return -1;
			}
		}
		else if ( this.sortMode == 2 )
		{
			if ( this.mesh != mesh.mesh )
			{
				return Integer.compare( System.identityHashCode( this.mesh ), System.identityHashCode( mesh.mesh ) );
			}
		}
		return 0;
	}
	
	/**
	 * Draws the mesh's loaded buffers.
	 * @param gl The current gl context, activated and ready for drawing.
	 */
	final void drawNow( GL11 gl )
	{
		if ( this.transform != null )
		{
			// Apply world transform
			gl.glPushMatrix();
			// The transform is read as 16 floats from offset 0.
			gl.glMultMatrixf( transform, 0 );
			if ( hasMirroredTransform() )
			{
				// A mirrored transform flips the winding, so the front face is clockwise for this
				// draw only.
				gl.glFrontFace( GL11.GL_CW );
				this.mesh.drawElements( gl );
				gl.glFrontFace( GL11.GL_CCW );
			}
			else this.mesh.drawElements( gl );
			gl.glPopMatrix();
		}
		else this.mesh.drawElements( gl );
	}
	
	/**
	 * Draws the drawable, using the loaded buffers if available.
	 * @param gl The current gl context, activated and ready for drawing.
	 */
    public final void draw(GL11 gl)
    {
    	// Loaded buffers draw through drawElements; otherwise the mesh draws itself.
    	if ((this.flags&2) != 0)
            // Buffers are loaded
    		this.drawNow(gl);
        else
        {
            if ( this.transform != null )
            {
                gl.glPushMatrix();
                gl.glMultMatrixf( transform, 0 );
                if ( hasMirroredTransform() )
                {
                	gl.glFrontFace( GL11.GL_CW );
                	this.mesh.draw( gl );
                	gl.glFrontFace( GL11.GL_CCW );
                }
                else this.mesh.draw( gl );
                gl.glPopMatrix();
            }
            else this.mesh.draw( gl );
        }
    }
    
    // Accessors
    /**
     *	Gets the mesh backing this drawable.
     */
    public final IndexedMesh getMesh()
    {
    	return this.mesh;
    }
    
    /**
     * Valid only with a mesh that has no normals and a mode of 0 or 1.
     */
    public final boolean isValid()
    {
    	boolean valid = true;
    	if ( this.mesh != null )
    	{
    		IndexedMesh mesh = this.mesh;
	    	if ( ( mesh.normals != null ) || ( ( mesh.mode != GL11.GL_LINES ) && ( mesh.mode != GL11.GL_POINTS ) ) )
	    		valid = false;
    	}
    	else valid = false;
        return valid;
    }
}
