/*
 * Holds one page of the gallery server's list; its package-visible fields are set from outside,
 * and this class maps them onto Document's getters and keeps the thumbnail once set.
 */
package velveria.web.mobile;

import android.graphics.Bitmap;

/**
 * A model published on the gallery server. Its text is the page id the viewer loads.
 */
final class PageEntry extends Document {

    String pageId;
    String title;
    String author;
    String summary;
    String previewUrl;
    String category;
    long lastModified;
    long size;
    String thumbUrl;
    /**
     * Stays null until setThumbnail is called.
     */
    private Bitmap thumbnail;

    @Override
    protected String getName() {
        return title;
    }

    @Override
    protected long getTimestamp() {
        return lastModified;
    }

    @Override
    protected long getSize() {
        return size;
    }

    @Override
    public String getUrl() {
        // A page without a thumbnail URL gives "" rather than null.
        return thumbUrl != null ? thumbUrl : "";
    }

    @Override
    protected Bitmap getThumbnail() {
        return thumbnail;
    }

    @Override
    protected void setThumbnail(Bitmap bitmap) {
        thumbnail = bitmap;
    }

    @Override
    public String toString() {
        return pageId;
    }
}
