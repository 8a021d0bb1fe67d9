/*
 * Parses an object holding an id and a "visual_scene" array, reads each entry through
 * VisualScene2.read, and stores the results in array order.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LibraryVisualScenes extends BaseNode
{
	/**
	 * <visual_scene>*
	 */
    List visualScenes = null;

    public final void parse( SceneNode document ) throws IOException
    {
        com.a.a.a.a reader = document.getReader();
        reader.beginObject();
        while ( reader.hasNext() )
        {
            String tagName = reader.nextName();
            if ( tagName.equals( "id" ) )
            {
                // The id is stored but, unlike in Material and EffectParam, not registered with
                // the document.
                id = reader.nextString();
            }
            else if ( tagName.equals( "visual_scene" ) )
            {
                List scenes = null;
                reader.beginArray();
                while ( reader.hasNext() )
                {
                    VisualScene2 parent = new VisualScene2();
                    try
                    {
                        parent.read( document );
                        if ( scenes == null )
                        {
                            scenes = new ArrayList();
                        }
                        scenes.add( parent );
                        // sortOrder is the zero-based position in the array, so the third scene
                        // read gets 2.
                        parent.sortOrder = scenes.size() - 1;
                    }
                    catch ( IOException e )
                    {
                        // A failure aborts the whole parse, and the scenes read so far are not
                        // stored.
                        throw e;
                    }
                }
                reader.endArray();
                // An empty array leaves visualScenes as it was, while a second "visual_scene"
                // entry with items replaces the first list.
                if ( scenes != null )
                {
                    visualScenes = new ArrayList( scenes );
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
