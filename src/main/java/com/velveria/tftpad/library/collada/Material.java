/*
 * Parses a material object, registers it under "#" plus its id, and keeps its effect instance and
 * double-sided flag. The query methods follow effectInstance, its effect, the common profile and
 * that profile's list of ColorOrTexture entries, and a null link anywhere in that chain gives the
 * default answer.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class Material extends BaseNode
{
    public UrlLoader effectInstance = null;
    /**
     * -1 means the flag was absent, and 1 and 0 record true and false.
     */
    public short doubleSided = -1;

    public final void parse( SceneNode document ) throws IOException
    {
        com.a.a.a.a reader = document.getReader();
        reader.beginObject();
        while ( reader.hasNext() )
        {
            String tagName = reader.nextName();
            if ( tagName.equals( "id" ) )
            {
                id = reader.nextString();
                // The key is "#" plus the id, so an id of "red" is stored under "#red".
                document.putElement( "#" + id, this );
            }
            else if ( tagName.equals( "instance_effect" ) )
            {
                // A new UrlLoader replaces any earlier one, and load reads the entry's value from
                // the same reader.
                effectInstance = new UrlLoader();
                try
                {
                    effectInstance.load( reader );
                }
                catch ( IOException e )
                {
                    // On a failed load the half-read instance is dropped before rethrowing, so the
                    // queries below see no effect.
                    effectInstance = null;
                    throw e;
                }
            }
            else if ( tagName.equals( "double_sided" ) )
            {
                doubleSided = reader.nextBoolean() ? (short) 1 : 0;
            }
            else
            {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Transparent when getOpacity returns anything other than exactly 1.0, or when any profile's
     * diffuse entry has a texture. No other entry is checked.
     */
    public final boolean isTransparent()
    {
        boolean isTransparent = false;
        // The test is exact, so an opacity of 0.999 already counts as transparent.
        if ( getOpacity() != 1.0f )
        {
            isTransparent = true;
        }
        else
        {
            boolean hasDiffuseTexture = false;
            if ( effectInstance != null )
            {
                EffectProfile effect = effectInstance.effect;
                if ( effect != null )
                {
                    Effect common = effect.profileCommon;
                    if ( common != null )
                    {
                        List profiles = common.profiles;
                        if ( profiles != null )
                        {
                            for ( Iterator it1 = profiles.iterator(); it1.hasNext(); )
                            {
                                // The cast assumes every list entry is a ColorOrTexture.
                                ColorOrTexture content = (ColorOrTexture) it1.next();
                                // Only a diffuse entry with a non-null id counts, and the first
                                // such profile ends the search.
                                if ( ( content.getDiffuse() != null ) && ( content.getDiffuse().getId() != null ) )
                                {
                                    hasDiffuseTexture = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // With opacity at exactly 1.0, transparency therefore depends only on a textured
            // diffuse entry.
            isTransparent = hasDiffuseTexture;
        }
        return isTransparent;
    }

    /**
     * Only the first profile is consulted, and its transparency is returned. The result is 1.0 when
     * the effect instance, effect, common profile or list is null, or when the list is empty.
     */
    public final float getOpacity()
    {
        if ( effectInstance != null )
        {
            EffectProfile effect = effectInstance.effect;
            if ( effect != null )
            {
                Effect common = effect.profileCommon;
                if ( common != null )
                {
                    List profiles = common.profiles;
                    if ( profiles != null )
                    {
                        for ( Iterator it1 = profiles.iterator(); it1.hasNext(); )
                        {
                            // The loop body always returns, so only the first profile is seen;
                            // profiles with transparencies 0.5 and 1.0 give 0.5.
                            return ( (ColorOrTexture) it1.next() ).getTransparency();
                        }
                    }
                }
            }
        }
        return 1.0f;
    }

    /**
     * Makes every profile translucent that can be, and is true if any was. The loop does not stop
     * early, and the result is false when any link in the chain is null or the list is empty.
     */
    public final boolean makeTranslucent()
    {
        boolean result = false;
        if ( effectInstance != null )
        {
            EffectProfile effect = effectInstance.effect;
            if ( effect != null )
            {
                Effect common = effect.profileCommon;
                if ( common != null )
                {
                    List profiles = common.profiles;
                    if ( profiles != null )
                    {
                        result = false;
                        for ( Iterator it = profiles.iterator(); it.hasNext(); )
                        {
                            ColorOrTexture content = (ColorOrTexture) it.next();
                            // result turns true on the first profile that succeeds and is never
                            // reset, so later failures do not clear it.
                            if ( content.makeTranslucent() )
                            {
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
