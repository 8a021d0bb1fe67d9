package velveria.web.mobile;

import java.io.IOException;
import java.io.InputStream;

/**
 * A demo model shipped in the app's assets. Its text is the asset path the viewer opens.
 */
final class AssetEntry extends Document {

    private final String name;
    private final String path;
    private long size = 0L;

    AssetEntry(BaseApplication app, String name) {
        this.name = name;
        this.path = BaseApplication.getDemoTag() + "/" + name;
        try {
            InputStream stream = app.getAssets().open(path);
            size = stream.available();
            stream.close();
        } catch (IOException e) {
            // An unreadable asset sorts as empty
        }
    }

    @Override
    protected String getName() {
        return name;
    }

    @Override
    protected long getSize() {
        return size;
    }

    @Override
    protected boolean isRemote() {
        return true;
    }

    @Override
    public String toString() {
        return path;
    }
}
