package com.velveria.tftpad.library.scenegraph;

import android.util.FloatMath;

import com.velveria.tftpad.library.collada.Material;
import com.velveria.tftpad.library.collada.Unit;
import com.velveria.tftpad.library.collada.VisualScene2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/**
 * Holds the renderable content of a loaded scene: its layers, the
 * mesh instances to draw and the batches built from them, plus the
 * scene bounds used to position the camera.
 */
public final class RenderModel
{
	// Members
	public Unit unit = null;

	/** The layers of the scene. */
	public ArrayList<SceneSurface> layers = null;
	
	/** All mesh instances, in the order they were added. */
	public ArrayList<MeshInstance> drawables = null;
	
	/** Optional replacement list for drawables; used instead of it when set. */
	public List<MeshInstance> sortedDrawables = null;
	
	// Batches built by sortDrawables()
	public List<SceneNode> opaqueBatches = null;
	public List<SceneNode> translucentBatches = null;
	
	public List<Material> pendingMaterials = null;
	
	// Scene bounds, computed by computeBounds()
	BoundingBox bounds = null;
	float[] center = null;
	/** Half the diagonal of the scene bounds. */
	float radius = 0;

	public SceneSurface currentLayer = null;	// The currently active layer
	
	public SceneSurface appliedLayer = null;
	
	// Set by sortDrawables(); enables polygon offset while drawing
	boolean hasAlphaMask = false;

	/** Used to hide the model from the renderer's draw handler(s) */
	public volatile boolean hidden = false;

	/** Signals the renderer's draw handler to update the camera from the
	 *	active layer.
	 */
	public boolean needsUpdate = false;

	// Basic member-indexing methods
	/**
	 *	Searches for a layer mapping based upon an instance of
	 *	a parser-generated node.
	 */
	public final int indexOfLayer( VisualScene2 node )
	{
		// Layers are matched by identity; -1 when absent or there are no layers.
		int index = -1;
		if ( layers != null )
		{
			ArrayList<SceneSurface> layers = this.layers;
			int count = layers.size(), i = 0;
			for ( ; i < count; i ++ )
			{
				SceneSurface layer = layers.get( i );
				if ( layer.getNode() == node )
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 *	Adds a mesh instance, with an optional transform, to the drawables.
	 *	Returns the new number of drawables.
	 */
	public final int addDrawable( MeshInstance drawable, float[] transform )
	{
		// The list is created on the first add; the transform is stored by reference.
		if ( drawables == null )
			drawables = new ArrayList<MeshInstance>();
		if ( transform != null )
			drawable.setTransform( transform );
		drawables.add( drawable );
		
		// New drawables sort by material.
		drawable.setSortMode( ( short )0 );
		return drawables.size();
	}
	
	/**
	 *	Sweeps the bounds of all meshes to determine the bounding box,
	 *	centre and radius of the scene.
	 */
	public final boolean computeBounds()
	{
		boolean success = false;
		if ( drawables != null )
		{
			// sortedDrawables is used when set, but only once drawables exists.
			List<MeshInstance> drawables = ( this.sortedDrawables != null ? this.sortedDrawables : this.drawables );
			if ( drawables.size() != 0 )
			{
				// Reset bounds so they can be rebuilt from the meshes
				bounds = null;
				center = null;
				radius = 0;
				
				float[] point = { 0, 0, 0 };
				List<float[]> corners = new ArrayList<float[]>( 8 );
				// Always true after the reset above.
				if ( bounds == null )
				{
					IndexedMesh mesh;
					for ( MeshInstance drawable : drawables )
					{
						mesh = drawable.getMesh();

						if ( mesh != null )
						{
							corners.clear();
							if ( mesh.bounds != null && mesh.bounds.addCorners( corners ) )
							{
								if ( this.bounds == null )
								{
									this.bounds = new BoundingBox();
								}
								// Transform the corners by the instance's transform, if any
								int i;
								float[] transform = drawable.getTransform();
								if ( transform != null )
								{
									// Exactly eight corners are read.
									for ( i = 0; i < 8; i ++ )
									{
										VectorMath.transformPoint( point, corners.get( i ), transform );
										this.bounds.extend( point );
									}
								}
								// ... or just add them directly
								else
								{
									for ( i = 0; i < 8; i ++ )
										this.bounds.extend( corners.get( i ) );
								}
							}
						}
					}
					if ( center == null && this.bounds != null )
					{
						this.center = new float[ 3 ];
						int axis = 0;
						for ( ; axis < 3; ++ axis )
						{
							// Midpoint per axis, e.g. min 0 and max 4 give 2.
							center[ axis ] = ( this.bounds.min[ axis ] + this.bounds.max[ axis ] ) / 2;
						}
					}
				}
				if ( radius == 0 )
				{
					radius = 0;
					if ( ( center != null ) && ( bounds != null ) )
					{
						float[] size = { 0, 0, 0 };
						size[ 0 ] = bounds.max[0] - bounds.min[0];
						size[ 1 ] = bounds.max[1] - bounds.min[1];
						size[ 2 ] = bounds.max[2] - bounds.min[2];
						// Half the box diagonal, e.g. a 2 by 3 by 6 box gives sqrt(49) / 2 = 3.5.
						radius = FloatMath.sqrt( size[2] * size[2] + ( size[0] * size[0] + size[1] * size[1] ) ) / 2.0F;
					}
				}
				// False when no mesh had bounds or the box is a single point.
				success = ( ( bounds != null ) && ( ( center != null ) & ( radius != 0 ) ) );
			}
		}
		return success;
	}
	
	/**
	 *	Sorts the mesh instances and groups them into opaque and
	 *	translucent batches of equal material state.
	 */
	public final void sortDrawables()
	{
		// Render mode of the active layer
		short rendermode;
		if ( appliedLayer != null )
		{
			// Render mode 0 is used without an applied layer.
			rendermode = appliedLayer.getRenderMode();
		}
		else rendermode = 0;
		this.hasAlphaMask = false;
		
		//--Sort drawables---------------------------------------
		List<MeshInstance> drawables = ( this.sortedDrawables != null ? this.sortedDrawables : this.drawables );
		if ( drawables != null )
		{
			int size = drawables.size();
			if ( size != 0 )
			{
				try
				{
					// Sorts the list in place by each instance's current sort mode; an
					// unmodifiable list or an inconsistent comparison ends the method without
					// rebuilding batches.
					Collections.sort( drawables );
				}
				catch ( UnsupportedOperationException error )
				{
					size = 0;
				}
				catch ( IllegalArgumentException error )
				{
					size = 0;
				}
				if ( size == 0 )
				{
					return;
				}
				
				int tcount = 0, ocount = 0;
				
				// Count opaque and translucent drawables
				for ( MeshInstance instance : drawables )
				{
					// Every instance is reset to material order here, after the sort.
					instance.setSortMode( ( short )0 );
					Material state = instance.getState();
					if ( state == null )
					{
						// Stateless instances are translucent only in mode 4; transparent states
						// count as opaque in mode 1.
						if ( rendermode == 4 )
							tcount ++;
						else ocount ++;
					}
					else if ( state.isTransparent() && rendermode != 1 )
						tcount ++;
					else ocount ++;
					
					if ( !this.hasAlphaMask && ( rendermode == 3 || rendermode == 0 ) && instance.getMesh().kind == GL11.GL_TRIANGLES && instance.getMesh().dirty )
						this.hasAlphaMask = true;
				}
				
				// The partition below repeats the counting rules, so opaque holds exactly ocount
				// entries.
				if ( ocount > 0 )
				{
					List<MeshInstance> opaque = new ArrayList<MeshInstance>( ocount );
					for ( MeshInstance instance : drawables )
					{
						Material state = instance.getState();
						if ( state == null )
						{
							if ( rendermode != 4 )
								opaque.add( instance );
							continue;
						}
						if ( state.isTransparent() && rendermode != 1 )
							continue;
						opaque.add( instance );
					}
					
					// Count the runs of equal material state
					Material last = opaque.get( 0 ).getState();
					// Runs are split by Material identity, so equal states must be adjacent;
					// groups is at least 1.
					int groups = 1;
					for ( int i = 1; i < ocount; i ++ )
					{
						Material current = opaque.get( i ).getState();
						if ( current != last )
							groups ++;
						last = current;
					}
					
					if ( groups > 0 )
					{
						opaqueBatches = new ArrayList<SceneNode>( groups );

						ArrayList<MeshInstance> parts = new ArrayList<MeshInstance>();
						MeshInstance head = opaque.get( 0 );
						last = head.getState();
						parts.add( head );
						for ( int i = 1; i < ocount; i ++ )
						{
							MeshInstance instance = opaque.get( i );
							Material current = instance.getState();
							if ( current != last )
							{
								SceneNode node = new SceneNode();
								// parts is cleared and refilled after each batch is built from it.
								node.assignLeaves( 0, parts );
								opaqueBatches.add( node );
								parts.clear();
							}
							parts.add( instance );
							last = current;
						}
						SceneNode node = new SceneNode();
						node.assignLeaves( 0, parts );
						opaqueBatches.add( node );
					}
				}
				if ( tcount > 0 )
				{
					List<MeshInstance> transparent = new ArrayList<MeshInstance>( tcount );
					for ( MeshInstance instance : drawables )
					{
						Material state = instance.getState();
						if ( state == null )
						{
							if ( rendermode == 4 )
								transparent.add( instance );
							continue;
						}
						if ( state.isTransparent() )
						{
							// Mode 1 makes the following sort order by opacity.
							instance.setSortMode( ( short )1 );
							transparent.add( instance );
						}
					}
					// Highest opacity first, e.g. 0.8 before 0.3.
					Collections.sort( transparent );
					
					// Count the runs of equal opacity
					Material last = transparent.get( 0 ).getState();
					int groups = 1;
					for ( int i = 1; i < tcount; i ++ )
					{
						Material current = transparent.get( i ).getState();
						if ( current != last && ( current == null || last == null || current.getOpacity() != last.getOpacity() ) )
							groups ++;
						else current = last;
						last = current;
					}
					
					if ( groups > 0 )
					{
						translucentBatches = new ArrayList<SceneNode>( groups );
						
						ArrayList<MeshInstance> parts = new ArrayList<MeshInstance>();
						MeshInstance head = transparent.get( 0 );
						last = head.getState();
						parts.add( head );
						for ( int i = 1; i < tcount; i ++ )
						{
							MeshInstance instance = transparent.get( i );
							Material current = instance.getState();
							if ( current != last && ( current == null || last == null || current.getOpacity() != last.getOpacity() ) )
							{
								SceneNode node = new SceneNode();
								// Translucent batches use kind 2, opaque ones kind 0.
								node.assignLeaves( 2, parts );
								translucentBatches.add( node );
								parts.clear();
							}
							else current = last;
							parts.add( instance );
							last = current;
						}
						SceneNode node = new SceneNode();
						node.assignLeaves( 2, parts );
						translucentBatches.add( node );

						for ( SceneNode batch : translucentBatches )
						{
							batch.groupByAppearance();
						}
					}
				}
			}
		}

		//--Group each batch's geometry--------------------------
		if ( opaqueBatches != null )
		{
			// Batch lists are not cleared here; when nothing was rebuilt, batches from an earlier
			// call are regrouped.
			for ( SceneNode batch : opaqueBatches )
				batch.groupByMesh();
		}
		if ( translucentBatches != null )
		{
			for ( SceneNode batch : translucentBatches )
				batch.groupByMesh();
		}
	}
	
	/**
	 *	Gets the first visible layer, or the first layer if none
	 *	is visible.
	 */
	public final SceneSurface firstVisibleLayer()
	{
		if ( ( layers != null ) && ( layers.size() != 0 ) )
		{
			for ( SceneSurface frame : layers )
			{
				// Get first visible frame
				if ( frame.isVisible() )
				{
					return frame;
				}
			}
			// Falls back to the first layer when none is visible.
			return layers.get( 0 );
		}
		return null;
	}
	
	/**
	 *	Gets the next layer. Returns the current layer while it is
	 *	selected and has a next frame, and null if the current layer
	 *	is the last one.
	 */
	public final SceneSurface nextLayer()
	{
		if ( ( layers != null ) && ( currentLayer != null ) )
		{
			// A selected layer with more frames stays current, so its frames are stepped before
			// moving on.
			if ( currentLayer.isSelected() )
			{
				if ( currentLayer.hasNextFrame() )
				{
					return currentLayer;
				}
			}
			
			// A current layer missing from the list gives -1, so the first layer is returned.
			int index = layers.indexOf( currentLayer );
			index ++; 
			if ( index < layers.size() )
			{
				SceneSurface layer = layers.get( index );
				return layer;
			}
		}
		return null;
	}

	/**
	 *	Gets the previous layer. Returns the current layer while it is
	 *	selected and has a previous frame.
	 */
	public final SceneSurface previousLayer()
	{
		if ( ( layers != null ) && ( currentLayer != null ) )
		{
			if ( currentLayer.isSelected() )
			{
				if ( currentLayer.hasPreviousFrame() )
					return currentLayer;
			}
		
			int index = layers.indexOf( currentLayer );
			index --; 
			// Stepping back from the second layer returns the first.
			if ( ( index >= 0 ) && ( layers.size() > 1 ) )
			{
				SceneSurface layer = layers.get( index );
				return layer;
			}
		}
		return null;
	}
}
