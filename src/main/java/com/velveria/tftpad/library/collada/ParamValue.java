package com.velveria.tftpad.library.collada;

import java.io.IOException;

/**
 * Default value type. isOrthographic is false, every getter returns 0 and parse throws, so
 * subclasses override what they support.
 */
public abstract class ParamValue extends ArrayReader {
    protected void parse(final SceneNode ledger) throws IOException {
        throw new IOException("Unexpected object");
    }

    public boolean isOrthographic() {
        return false;
    }

    public float getZFar() {
        return 0.0f;
    }

    public float getZNear() {
        return 0.0f;
    }

    public float getXMag() {
        return 0.0f;
    }

    public float getYMag() {
        return 0.0f;
    }

    public float getXFov() {
        return 0.0f;
    }

    public float getYFov() {
        return 0.0f;
    }
}
