package com.velveria.tftpad.library.collada;

public abstract class ElementBase extends ArrayReader
{
    protected String id = "";

    protected String name = "";

    protected VisualScene session = null;

    /**
     * Does nothing here, and subclasses may override it.
     */
    protected void parseContent( SceneNode parseNode ) throws java.io.IOException
    {
    }

    protected final void resolveSession( SceneNode parseNode )
    {
        if ( session != null )
        {
            session.resolve( parseNode );
        }
    }

    /**
     * Both session and its controller must be non-null. Otherwise the call is skipped without any
     * error.
     */
    protected final void resolveController( SceneNode parseNode )
    {
        if ( ( session != null ) && ( session.scene != null ) )
        {
            session.scene.resolve( parseNode );
        }
    }
}
