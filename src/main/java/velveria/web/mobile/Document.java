/*
 * Base type for list entries, where every accessor returns an empty default (null, zero, false or
 * an empty string) for subclasses to override, and setThumbnail ignores its argument.
 */
package velveria.web.mobile;

import android.graphics.Bitmap;

import java.io.File;

public abstract class Document
{
    /**
     * Set once a thumbnail download has started for this entry; a non-null value stops FileAdapter
     * from queuing another.
     */
    Object loadToken;
    
    protected Document()
    {
        loadToken = null;
    }

    protected File getFile()
    {
        return null;
    }

    protected void setThumbnail(Bitmap bitmap)
    {
    }

    protected String getName()
    {
        return null;
    }

    protected long getTimestamp()
    {
        return 0L;
    }

    protected long getSize()
    {
        return 0L;
    }

    public String getUrl()
    {
        return "";
    }

    protected Bitmap getThumbnail()
    {
        return null;
    }

    protected boolean isRemote()
    {
        return false;
    }

    protected boolean isDirectory()
    {
        return false;
    }


}
