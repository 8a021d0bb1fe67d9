/*
 * Parses a node container object: its id and a "node" array of SceneNode2 entries, each parsed in
 * turn and kept in a private list. Once the document is interrupted, no further entries of this
 * object are parsed.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class NodeContainer extends BaseNode
{
	/**
	 * <node>*
	 */
    private List nodes = null;

    public final void parse( SceneNode document ) throws IOException
    {
        com.a.a.a.a reader = document.getReader();
        reader.beginObject();
        while ( reader.hasNext() )
        {
            String tagName = reader.nextName();
            // After interruption, every remaining tag takes the same reader.skipValue() path as an
            // unknown tag instead of being parsed.
            if ( document.isInterrupted() )
            {
                reader.skipValue();
            }
            else if ( tagName.equals( "id" ) )
            {
                // The id is stored but not registered with the document.
                id = reader.nextString();
            }
            else if ( tagName.equals( "node" ) )
            {
                List nodes = null;
                reader.beginArray();
                while ( reader.hasNext() )
                {
                    // Each array entry gets a fresh SceneNode2, and a failed parse is rethrown and
                    // abandons the whole container.
                    SceneNode2 node = new SceneNode2();
                    try
                    {
                        node.parse( document );
                        if ( nodes == null )
                        {
                            nodes = new ArrayList();
                        }
                        nodes.add( node );
                    }
                    catch ( IOException e )
                    {
                        throw e;
                    }
                }
                reader.endArray();
                // Nodes parsed before an interruption are discarded. An empty array, or a later
                // empty "node" entry, leaves the earlier list in place, while a non-empty one
                // replaces it.
                if ( ( nodes != null ) && !document.isInterrupted() )
                {
                    this.nodes = new ArrayList( nodes );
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
