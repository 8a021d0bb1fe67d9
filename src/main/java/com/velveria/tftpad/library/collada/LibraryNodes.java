/*
 * Parses an array of node containers one after another through NodeContainer.parse and collects
 * them into a private list.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LibraryNodes extends ArrayReader
{
	/**
	 * <node>*
	 */
    private List nodeContainers = null;

    public final void parse( SceneNode document ) throws IOException
    {
        com.a.a.a.a reader = document.getReader();
        List nodes = null;
        reader.beginArray();
        while ( reader.hasNext() )
        {
            NodeContainer node = new NodeContainer();
            try
            {
                // Any parse failure is rethrown and abandons the array; nodeContainers then keeps
                // whatever value it had before.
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
        // An empty array leaves nodeContainers untouched instead of setting an empty list.
        if ( nodes != null )
        {
            this.nodeContainers = new ArrayList( nodes );
        }
    }
}
