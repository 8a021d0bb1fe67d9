package com.velveria.tftpad.library.settings;

public final class RenderSettings {
    public float[] clearColor;
    public int sampleCount;
    public boolean lighting;
    public String name;
    public boolean dither = false;
    public boolean blend;
    public boolean cullFace;
    public boolean depthTest;
    public boolean wireframe;
    private boolean dirty = false;

    /**
     * Defaults are depth test, blending and culling on, wireframe and lighting off, one sample, no
     * name and no clear colour.
     */
    public RenderSettings() {
        this.depthTest = true;
        this.blend = true;
        this.cullFace = true;
        this.wireframe = false;
        this.lighting = false;
        this.sampleCount = 1;
        this.name = null;
        this.dither = false;
        this.clearColor = null;
    }
}
