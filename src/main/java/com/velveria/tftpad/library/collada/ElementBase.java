package com.velveria.tftpad.library.collada;

public abstract class ElementBase extends ArrayReader
{
    protected String id = "";

    protected String name = "";

    protected VisualScene parent = null;

    /**
     * Does nothing here, and subclasses may override it.
     */
    protected void parseContent( SceneNode parseNode ) throws java.io.IOException
    {
    }

    protected final void parseChild( SceneNode parseNode )
    {
        if ( parent != null )
        {
            parent.resolve( parseNode );
        }
    }

    /**
     * Both parent and its scene must be non-null. Otherwise the call is skipped without any error.
     */
    protected final void parseParent( SceneNode parseNode )
    {
        if ( ( parent != null ) && ( parent.scene != null ) )
        {
            parent.scene.resolve( parseNode );
        }
    }
}
