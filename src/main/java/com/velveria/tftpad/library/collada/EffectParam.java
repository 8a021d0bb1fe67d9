/*
 * Parses one effect parameter object, registers itself in the document under "#" plus its id, and
 * keeps a parsed 2D sampler as its texture.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;

public final class EffectParam extends BaseNode
{
	/**
	 * <newparam>
	 */
	public Sampler texture = null;

	public final void parse( SceneNode document ) throws IOException
	{
		com.a.a.a.a reader = document.getReader();
		reader.beginObject();
		while ( reader.hasNext() )
		{
			String tagName = reader.nextName();
			if ( tagName.equals( "id" ) || tagName.equals( "sid" ) )
			{
				id = reader.nextString();
				document.putElement( "#" + id, this );
			}
			else if ( tagName.equals( "sampler2D" ) )
			{
				Sampler request = new Sampler();
				try
				{
					request.parse( document );
				}
				catch ( IOException e )
				{
					// A failed sampler parse is swallowed, so texture keeps any sampler from an
					// earlier sampler2D entry, or stays null.
					request = null;
				}
				if ( request != null )
				{
					texture = request;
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
