package com.velveria.tftpad.library.collada;

public final class UrlLoader extends ArrayReader {

    public EffectProfile effect = null;
    String url = "";

    public UrlLoader() {
    }

    /**
     * Reads from a reader passed in directly. Only url is kept, and effect is left untouched.
     */
    public final void load(com.a.a.a.a reader) throws java.io.IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("url")) {
                this.url = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
