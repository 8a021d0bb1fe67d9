/*
 * Holds an orthographic camera's magnifications and clip planes. parse fills them from one object
 * on the scene reader, and the ParamValue getters expose them. isOrthographic returns true, which
 * lets callers tell this apart from a perspective projection. Each field keeps its default (zero,
 * or 1.0 for the aspect ratio) when its key is absent.
 */
package com.velveria.tftpad.library.collada;

public final class OrthographicProjection extends ParamValue {
    private float xMag = 0.0f;
    private float yMag = 0.0f;
    private float aspectRatio = 1.0f;
    private float zNear = 0.0f;
    private float zFar = 0.0f;

    @Override // com.velveria.tftpad.library.collada.ParamValue
    public final float getZFar() {
        return this.zFar;
    }

    @Override // com.velveria.tftpad.library.collada.ParamValue
    public final float getZNear() {
        return this.zNear;
    }

    @Override // com.velveria.tftpad.library.collada.ParamValue
    public final float getXMag() {
        return this.xMag;
    }

    @Override // com.velveria.tftpad.library.collada.ParamValue
    public final float getYMag() {
        return this.yMag;
    }

    @Override // com.velveria.tftpad.library.collada.ParamValue
    public final boolean isOrthographic() {
        return true;
    }

    @Override // com.velveria.tftpad.library.collada.ParamValue
    public final void parse(SceneNode scene) throws java.io.IOException {
        com.a.a.a.a reader = scene.getReader();
        reader.beginObject();
        while (reader.hasNext()) {
            String parm = reader.nextName();
            // Once the scene reports an interruption, every remaining value is skipped rather than
            // stored, so the loop still reaches endObject with the reader in step.
            if (!scene.isInterrupted()) {
                if (parm.equals("xmag")) {
                    // Values arrive as doubles and are narrowed to float; a repeated key
                    // overwrites the earlier value.
                    this.xMag = (float) reader.nextDouble();
                    continue;
                }
                if (parm.equals("ymag")) {
                    this.yMag = (float) reader.nextDouble();
                    continue;
                }
                if (parm.equals("aspect_ratio")) {
                    this.aspectRatio = (float) reader.nextDouble();
                    continue;
                }
                if (parm.equals("znear")) {
                    this.zNear = (float) reader.nextDouble();
                    continue;
                }
                if (parm.equals("zfar")) {
                    this.zFar = (float) reader.nextDouble();
                    continue;
                }
            }
            // Reached for unrecognised keys and, after an interruption, for all keys.
            reader.skipValue();
        }
        reader.endObject();
    }
}
