package com.velveria.tftpad.library.settings;

public final class RenderSettings {
    public float[] clearColor;
    public int displayMode;
    public boolean cullBackFaces;
    public String name;
    public boolean useAlphaChannel = false;
    public boolean loadLines;
    public boolean loadVertices;
    public boolean loadTriangles;
    public boolean loadAnnotations;
    private boolean dirty = false;

    /**
     * Defaults are triangles, lines and vertices loaded, annotations not loaded, back faces drawn,
     * display mode 1, no name and no clear colour.
     */
    public RenderSettings() {
        this.loadTriangles = true;
        this.loadLines = true;
        this.loadVertices = true;
        this.loadAnnotations = false;
        this.cullBackFaces = false;
        this.displayMode = 1;
        this.name = null;
        this.useAlphaChannel = false;
        this.clearColor = null;
    }
}
