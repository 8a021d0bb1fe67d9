/*
 * Parses an effect's JSON array into shading profiles and effect parameters. Each array element is
 * an object whose "technique_profile_common" entries pick one ColorOrTexture subclass per key and
 * read it through readValue, while "newparam" arrays are parsed by EffectParam using the same
 * ledger reader. Results collect in local lists and are copied to the public fields only after the
 * whole array has been read.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Effect extends ArrayReader {
    /**
     * Stays null unless at least one profile was read; it is never an empty list.
     */
    public List profiles = null;
    public List params = null;

    /**
     * If any nested read throws, the exception leaves before the field assignments at the end, so
     * profiles and params keep whatever they held before the call.
     */
    public final void parse(final SceneNode ledger) throws IOException {
        final com.a.a.a.a reader = ledger.getReader();
        List params = null;
        List profiles = null;
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                // The four keys map to constant → ShadingTechnique, phong → PhongMaterial, blinn →
                // ShadingParams, lambert → PhongEffect. Profiles from every array element
                // accumulate in document order.
                if (name.equals("technique_profile_common")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String innerName = reader.nextName();
                        if (innerName.equals("constant")) {
                            if (profiles == null) {
                                profiles = new ArrayList<ColorOrTexture>();
                            }
                            final ShadingTechnique technique = new ShadingTechnique();
                            readValue(reader, technique, profiles);
                        } else if (innerName.equals("phong")) {
                            if (profiles == null) {
                                profiles = new ArrayList<ColorOrTexture>();
                            }
                            final PhongMaterial material = new PhongMaterial();
                            readValue(reader, material, profiles);
                        } else if (innerName.equals("blinn")) {
                            if (profiles == null) {
                                profiles = new ArrayList<ColorOrTexture>();
                            }
                            final ShadingParams shading = new ShadingParams();
                            readValue(reader, shading, profiles);
                        } else if (innerName.equals("lambert")) {
                            if (profiles == null) {
                                profiles = new ArrayList<ColorOrTexture>();
                            }
                            final PhongEffect effect = new PhongEffect();
                            readValue(reader, effect, profiles);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else if (name.equals("newparam")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        final EffectParam param = new EffectParam();
                        param.parse(ledger);
                        // Parameters from every "newparam" array across all elements go into one
                        // list.
                        params = ((params != null) ? params : new ArrayList<EffectParam>());
                        params.add(param);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();
        if (profiles != null && profiles.size() != 0) {
            this.profiles = new ArrayList(profiles);
        }
        if (params != null && params.size() != 0) {
            this.params = new ArrayList(params);
        }
    }

    /**
     * The value is added only after its read succeeds; a throwing read adds nothing.
     */
    private static void readValue(final com.a.a.a.a reader, final ColorOrTexture value, final List valueList) throws IOException {
        if (value != null) {
            value.read(reader);
            if (valueList != null) {
                valueList.add(value);
            }
        }
    }
}
