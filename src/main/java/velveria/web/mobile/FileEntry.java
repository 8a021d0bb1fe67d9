/*
 * Wraps a java.io.File for the files list; each getter asks the file system anew, so the values
 * follow later changes on disk.
 */
package velveria.web.mobile;

import java.io.File;

/**
 * A folder or model file of the device.
 */
final class FileEntry extends Document {

    private final File file;

    FileEntry(File file) {
        this.file = file;
    }

    @Override
    protected File getFile() {
        return file;
    }

    @Override
    protected String getName() {
        return file.getName();
    }

    @Override
    protected long getTimestamp() {
        return file.lastModified();
    }

    @Override
    protected long getSize() {
        return file.length();
    }

    @Override
    protected boolean isDirectory() {
        return file.isDirectory();
    }
}
