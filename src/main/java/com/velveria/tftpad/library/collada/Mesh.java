/*
 * Loads a mesh's float sources and its lines, triangles and point primitives, then turns the
 * primitives into MeshInstance objects bound to materials. parse fills the fields. resolve then
 * has each primitive build its geometry from this mesh. collectPrimitives wraps each built
 * geometry, matches material symbols against the bind list, and finally drops the sources' float
 * data. Every loop checks document.isInterrupted and stops early, leaving partial results.
 */
package com.velveria.tftpad.library.collada;

import com.velveria.tftpad.library.scenegraph.FloatBufferCache;
import com.velveria.tftpad.library.scenegraph.MeshInstance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Mesh extends ArrayReader
{
	/**
	 * <source>*
	 */
	private Accessor source = null;

	/**
	 * <lines>*
	 */
	private List lines = null;

	/**
	 * <triangles>*
	 */
	private List triangles = null;

	/**
	 * <vertices>*
	 */
	private List vertices = null;

	/**
	 * Holds the sources flagged isSid, keyed by getId. It is filled only while the accessor is
	 * enabled, and the first source with a given id wins.
	 */
	Map sourcesById = null;

	/**
	 * Appends a MeshInstance for a primitive with built geometry. When the primitive names a
	 * material, it also records that symbol and the instance's position in dst. The position is
	 * absolute: if dst already held two entries, the new one is recorded as 2.
	 */
	private static void addInputs( Primitives src, ArrayList materials, ArrayList materialIndexes, List dst )
	{
		if ( src.getGeometry() != null )
		{
			MeshInstance child = new MeshInstance( src.getGeometry() );
			if ( ( src.material == null ) || ( src.material.length() == 0 ) )
			{
				dst.add( child );
			}
			else
			{
				dst.add( child );
				int index = dst.size();
				if ( index != -1 )
				{
					materials.add( src.material );
					index--;
					materialIndexes.add( Integer.valueOf( index ) );
				}
			}
		}
	}

	public final void parse( SceneNode document ) throws IOException
	{
		com.a.a.a.a reader = document.getReader();
		// Each flag disables one primitive kind. A disabled tag falls through to reader.skipValue()
		// like any unknown tag.
		boolean fDisableLoadLines = document.skipsLines();
		boolean fDisableLoadVertices = document.skipsVertices();
		boolean fDisableLoadTris = document.skipsTriangles();
		reader.beginObject();
		List lines = null;
		List tris = null;
		List verts = null;
		while ( reader.hasNext() )
		{
			String tagName = reader.nextName();
			if ( tagName.equals( "source" ) && !document.isInterrupted() )
			{
				try
				{
					// One Accessor is shared by every "source" entry of this mesh. A later entry
					// with valid sources replaces its items, while an entry with none leaves the
					// earlier items in place.
					if ( source == null )
					{
						source = new Accessor();
					}
					Accessor src = source;
					com.a.a.a.a reader2 = document.getReader();
					reader2.beginArray();
					List items = null;
					while ( reader2.hasNext() )
					{
						Source p = new Source();
						try
						{
							p.parse( document );
							boolean fHasValidArray = true;
							if ( p.floatArray == null )
							{
								fHasValidArray = false;
							}
							else
							{
								FloatArraySource stub = p.floatArray;
								boolean fEmptyArrayElem = stub.count == 0;
								boolean fExternalArrayElem = ( stub.buffer == null ) && ( stub.filePath == null );
								// A source is kept only if it has a float array with a non-zero
								// count that holds either a buffer or a file path.
								fHasValidArray = fEmptyArrayElem || fExternalArrayElem ? false : true;
							}
							if ( fHasValidArray )
							{
								if ( items == null )
								{
									items = new ArrayList();
								}
								items.add( p );
							}
							// Any source with isSid enables the accessor, even one dropped above
							// as invalid, and only a failed parse sets it back to false here.
							if ( p.isSid )
							{
								src.enabled = true;
							}
						}
						catch ( IOException e )
						{
							src.enabled = false;
							throw e;
						}
					}
					reader2.endArray();
					// After an interruption the collected items are discarded; if no earlier items
					// exist, the accessor is then nulled below.
					if ( ( items != null ) && !document.isInterrupted() )
					{
						src.items = new ArrayList( items );
					}
					if ( source.items != null )
					{
						if ( source.enabled )
						{
							Iterator it = source.items.iterator();
							while ( it.hasNext() )
							{
								Source input = (Source) it.next();
								if ( input != null )
								{
									if ( input.isSid )
									{
										String name = input.getId();
										// On the first insertion the map is created and the
										// containsKey check is skipped. For later insertions an id
										// already present is skipped, so a duplicate id keeps its
										// first source.
										if ( sourcesById == null )
										{
											sourcesById = new HashMap();
										}
										else if ( sourcesById.containsKey( name ) )
										{
											continue;
										}
										sourcesById.put( name, input );
									}
								}
							}
							// continue bypasses the primitive checks and the reader.skipValue()
							// call at the end of the loop body. An interrupted source tag instead
							// falls through to them.
							continue;
						}
						else
						{
							continue;
						}
					}
					else
					{
						source = null;
						continue;
					}
				}
				catch ( IOException e )
				{
					source = null;
					throw e;
				}
			}
			if ( !fDisableLoadLines && tagName.equals( "lines" ) && !document.isInterrupted() )
			{
				try
				{
					reader.beginArray();
					while ( reader.hasNext() )
					{
						LinesPrimitive l = new LinesPrimitive();
						try
						{
							l.parse( document );
							// Primitives without a position input are parsed, which consumes their
							// data, but not kept; this holds for all three kinds.
							if ( l.hasPositionInput() )
							{
								if ( lines == null )
								{
									lines = new ArrayList();
								}
								lines.add( l );
							}
						}
						catch ( IOException e )
						{
							throw e;
						}
					}
					reader.endArray();
					continue;
				}
				catch ( IOException e )
				{
					throw e;
				}
			}
			if ( !fDisableLoadTris && tagName.equals( "triangles" ) && !document.isInterrupted() )
			{
				try
				{
					reader.beginArray();
					while ( reader.hasNext() )
					{
						Triangles t = new Triangles();
						try
						{
							t.parse( document );
							if ( t.hasPositionInput() )
							{
								if ( tris == null )
								{
									tris = new ArrayList();
								}
								tris.add( t );
							}
						}
						catch ( IOException e )
						{
							throw e;
						}
					}
					reader.endArray();
					continue;
				}
				catch ( IOException e )
				{
					throw e;
				}
			}
			if ( !fDisableLoadVertices && tagName.equals( "vertices" ) && !document.isInterrupted() )
			{
				try
				{
					reader.beginArray();
					while ( reader.hasNext() )
					{
						Points p = new Points();
						try
						{
							p.parse( document );
							if ( p.hasPositionInput() )
							{
								if ( verts == null )
								{
									verts = new ArrayList();
								}
								verts.add( p );
							}
						}
						catch ( IOException e2 )
						{
							throw e2;
						}
					}
					reader.endArray();
					continue;
				}
				catch ( IOException e2 )
				{
					throw e2;
				}
			}
			reader.skipValue();
		}
		reader.endObject();
		// The lists reach the fields only when the parse finished without interruption, and a kind
		// with no kept primitives leaves its field as it was.
		if ( !document.isInterrupted() )
		{
			if ( lines != null )
			{
				this.lines = new ArrayList( lines );
			}
			if ( tris != null )
			{
				triangles = new ArrayList( tris );
			}
			if ( verts != null )
			{
				vertices = new ArrayList( verts );
			}
		}
	}

	public final void collectPrimitives( SceneNode document, BindMaterial binds, List dstMeshes )
	{
		List tech = null;
		// An empty binding list is treated like none and takes the unbound path, which adds every
		// built geometry without materials.
		if ( ( binds != null ) && ( binds.instances != null ) )
		{
			tech = binds.instances;
			if ( tech.size() == 0 )
			{
				tech = null;
			}
		}
		if ( tech == null )
		{
			if ( triangles != null )
			{
				Iterator it = triangles.iterator();
				while ( it.hasNext() )
				{
					Triangles geom = (Triangles) it.next();
					if ( document.isInterrupted() )
					{
						break;
					}
					if ( geom.getGeometry() != null )
					{
						// The triangle geometry's dirty flag is set whenever the mesh has a lines
						// list, even if those lines built no geometry.
						geom.getGeometry().dirty = lines != null;
						dstMeshes.add( new MeshInstance( geom.getGeometry() ) );
					}
				}
			}
			if ( lines != null )
			{
				Iterator it2 = lines.iterator();
				while ( it2.hasNext() )
				{
					LinesPrimitive l = (LinesPrimitive) it2.next();
					if ( document.isInterrupted() )
					{
						break;
					}
					if ( l.getGeometry() != null )
					{
						dstMeshes.add( new MeshInstance( l.getGeometry() ) );
					}
				}
			}
			if ( vertices != null )
			{
				Iterator it3 = vertices.iterator();
				while ( it3.hasNext() )
				{
					Points p = (Points) it3.next();
					if ( document.isInterrupted() )
					{
						break;
					}
					if ( p.getGeometry() != null )
					{
						dstMeshes.add( new MeshInstance( p.getGeometry() ) );
					}
				}
			}
		}
		else
		{
			// targetCount only sizes the two slot lists. When the mesh has no primitives at all,
			// material binding is skipped entirely.
			int targetCount = 0;
			if ( triangles != null )
			{
				targetCount = 0 + triangles.size();
			}
			if ( lines != null )
			{
				targetCount += lines.size();
			}
			if ( vertices != null )
			{
				targetCount += vertices.size();
			}
			if ( targetCount != 0 )
			{
				ArrayList symbols = new ArrayList( targetCount );
				ArrayList indexes = new ArrayList( targetCount );
				Iterator it4;
				if ( triangles != null )
				{
					it4 = triangles.iterator();
					while ( it4.hasNext() )
					{
						Triangles src = (Triangles) it4.next();
						if ( document.isInterrupted() )
						{
							break;
						}
						else
						{
							addInputs( src, symbols, indexes, dstMeshes );
							if ( src.getGeometry() != null )
							{
								src.getGeometry().dirty = lines != null;
							}
						}
					}
				}
				if ( lines != null )
				{
					Iterator it5 = lines.iterator();
					while ( it5.hasNext() )
					{
						LinesPrimitive src2 = (LinesPrimitive) it5.next();
						if ( document.isInterrupted() )
						{
							break;
						}
						else
						{
							addInputs( src2, symbols, indexes, dstMeshes );
						}
					}
				}
				if ( vertices != null )
				{
					Iterator it6 = vertices.iterator();
					while ( it6.hasNext() )
					{
						Points src3 = (Points) it6.next();
						if ( document.isInterrupted() )
						{
							break;
						}
						else
						{
							addInputs( src3, symbols, indexes, dstMeshes );
						}
					}
				}
				// symbols and indexes run in parallel: slot j pairs a material symbol with its
				// MeshInstance's position in dstMeshes.
				int slotCount = indexes.size();
				Iterator it7 = tech.iterator();
				while ( it7.hasNext() )
				{
					ResourceLink technique = (ResourceLink) it7.next();
					if ( document.isInterrupted() )
					{
						break;
					}
					else
					{
						String symbol = technique.name;
						// Each instance is resolved to its Material before matching. One that
						// resolves to null binds nothing, and its slots stay open for later
						// instances.
						technique.resolve( document );
						Material material = technique.resource;
						if ( material != null )
						{
							for ( int j = 0; ( j < slotCount ) && !document.isInterrupted(); j++ )
							{
								if ( symbol.equals( (String) symbols.get( j ) ) )
								{
									MeshInstance instance = (MeshInstance) dstMeshes.get( ( (Integer) indexes.get( j ) ).intValue() );
									if ( instance != null )
									{
										instance.setBaseState( material );
									}
									// indexes.remove(j) uses the int overload, so it removes by
									// position rather than by Integer value. Each matched slot is
									// removed so a later instance with the same symbol cannot
									// rebind it, and j-- re-examines the element that slid into
									// slot j. For example, symbols [a, b, a] with symbol a bind
									// positions 0 and 2 and leave [b].
									indexes.remove( j );
									symbols.remove( j );
									j--;
									slotCount--;
								}
							}
						}
					}
				}
			}
		}
		if ( source != null )
		{
			List items = source.items;
			if ( ( items != null ) && ( items.size() != 0 ) )
			{
				// ensureDirect(true) is called on each buffer until one returns false. After that,
				// the short-circuit skips it for the remaining items, though each one's data is
				// still released.
				boolean isDirect = true;
				Iterator it8 = items.iterator();
				while ( it8.hasNext() )
				{
					Source item = (Source) it8.next();
					FloatBufferCache src4 = item.buffer;
					if ( src4 != null )
					{
						if ( !document.isInterrupted() )
						{
							if ( isDirect && !src4.ensureDirect( true ) )
							{
								isDirect = false;
							}
							// Clearing floatArray and buffer drops the source data once the
							// geometry has been collected. An interruption returns at once and
							// leaves the remaining items' data in place.
							item.floatArray = null;
							item.buffer = null;
						}
						else
						{
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Builds geometry for triangles, then lines, then points, passing this mesh to each primitive.
	 * collectPrimitives only finds geometry this step produced, and lines use apply, which skips
	 * geometry already built.
	 */
	public final void resolve( SceneNode document )
	{
		Iterator it;
		if ( triangles != null )
		{
			it = triangles.iterator();
			while ( it.hasNext() )
			{
				Triangles triangles2 = (Triangles) it.next();
				if ( document.isInterrupted() )
				{
					break;
				}
				triangles2.build( document, this );
			}
		}
		if ( lines != null )
		{
			it = lines.iterator();
			while ( it.hasNext() )
			{
				LinesPrimitive lines2 = (LinesPrimitive) it.next();
				if ( document.isInterrupted() )
				{
					break;
				}
				lines2.apply( document, this );
			}
		}
		if ( vertices != null )
		{
			it = vertices.iterator();
			while ( it.hasNext() )
			{
				Points points2 = (Points) it.next();
				if ( document.isInterrupted() )
				{
					break;
				}
				points2.build( document, this );
			}
		}
	}
}
