/*
 * Reads nine floats (eye, center and up) from the "data" entry of an object and turns them into a
 * view matrix with Matrix.setLookAtM. fillInverse instead hands back only the center point. read
 * must run before either fill method, and both report false until a full set of nine values is
 * held.
 */
package com.velveria.tftpad.library.collada;

import android.opengl.Matrix;

import java.io.IOException;

public final class CameraLookAt extends Transform
{
    /**
     * float[9] { eye[3], center[3], up[3] }
     */
    private float[] lookAt = null;

    @Override
    public final void read( com.a.a.a.a reader ) throws IOException
    {
        reader.beginObject();
        while ( reader.hasNext() )
        {
            if ( reader.nextName().equals( "data" ) )
            {
                try
                {
                    // The array is reused if an earlier "data" entry already allocated it, so a
                    // later entry overwrites the earlier values.
                    if ( lookAt == null )
                    {
                        lookAt = new float[9];
                    }
                    if ( ( lookAt != null ) && ( readFloats( reader, lookAt ) != 9 ) )
                    {
                        // A count other than nine leaves nothing usable, so the whole look-at is
                        // dropped rather than kept partly filled.
                        lookAt = null;
                    }
                }
                catch ( IOException e )
                {
                    lookAt = null;
                    throw e;
                }
            }
            else
            {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    @Override
    public final boolean fillMatrix( float[] dest )
    {
        boolean fMatrixSetOk = false;
        if ( ( lookAt != null ) && ( lookAt.length == 9 ) )
        {
            float[] eye = { lookAt[0], lookAt[1], lookAt[2] };
            float[] center = { lookAt[3], lookAt[4], lookAt[5] };
            float[] up = { lookAt[6], lookAt[7], lookAt[8] };
            Matrix.setLookAtM( dest, 0, eye[0], eye[1], eye[2], center[0], center[1], center[2], up[0], up[1], up[2] );
            fMatrixSetOk = true;
        }
        return fMatrixSetOk;
    }

    @Override
    public final boolean fillInverse( float[] result )
    {
        boolean fPositionSetOk = true;
        if ( ( result != null ) && ( result.length > 2 ) && ( lookAt != null ) && ( lookAt.length == 9 ) )
        {
            // Copies the center point, lookAt[3..5]; elements of result past index 2 are left as
            // they are.
            result[0] = lookAt[3];
            result[1] = lookAt[4];
            result[2] = lookAt[5];
        }
        else
        {
            fPositionSetOk = false;
        }
        return fPositionSetOk;
    }
}
