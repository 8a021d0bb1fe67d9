/*
 * Holds a perspective camera's field-of-view angles and clip planes. parse reads them from one
 * object on the scene reader, and the ParamValue getters expose them. An absent key leaves its
 * field at the default: zero, or 1.0 for the aspect ratio.
 */
package com.velveria.tftpad.library.collada;

public final class PerspectiveProjection extends ParamValue {
    private float xFov = 0.0f;
    private float yFov = 0.0f;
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
    public final float getXFov() {
        return this.xFov;
    }

    @Override // com.velveria.tftpad.library.collada.ParamValue
    public final float getYFov() {
        return this.yFov;
    }

    @Override // com.velveria.tftpad.library.collada.ParamValue
    public final void parse(SceneNode scene) throws java.io.IOException {
        com.a.a.a.a reader = scene.getReader();
        reader.beginObject();
        while (reader.hasNext()) {
            String parm = reader.nextName();
            // After the scene is interrupted, no value is stored; each one is skipped so the
            // reader still ends at this object's close for endObject.
            if (!scene.isInterrupted()) {
                if (parm.equals("xfov")) {
                    // Each number is read as a double and narrowed to float.
                    this.xFov = (float) reader.nextDouble();
                    continue;
                }
                if (parm.equals("yfov")) {
                    this.yFov = (float) reader.nextDouble();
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
            // Unknown keys land here, as do all keys once the scene is interrupted.
            reader.skipValue();
        }
        reader.endObject();
    }
}
