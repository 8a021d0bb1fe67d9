package com.velveria.tftpad.library.collada;

import java.io.IOException;

/**
 * Default value type. isDefined is false, every getter returns 0 and parse throws, so subclasses
 * override what they support.
 */
public abstract class ParamValue extends ArrayReader {
    protected void parse(final SceneNode ledger) throws IOException {
        throw new IOException("Unexpected object");
    }

    public boolean isDefined() {
        return false;
    }

    public float getX() {
        return 0.0f;
    }

    public float getY() {
        return 0.0f;
    }

    public float getZ() {
        return 0.0f;
    }

    public float getW() {
        return 0.0f;
    }

    public float getU() {
        return 0.0f;
    }

    public float getV() {
        return 0.0f;
    }
}
