/*
 * Reads one object: its id and, from the effect array, one EffectProfile per element via
 * readProfile, skipping other members. Profiles from every effect member collect in one local
 * list, which is copied into the field only after the object's end is consumed.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EffectLibrary extends BaseNode {

	private List effects = null;

	public EffectLibrary() {
		super();
	}

	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		List effects = null;
		reader.beginObject();
		while (reader.hasNext()) {
			final String name = reader.nextName();
			if (name.equals("id")) {
				this.id = reader.nextString();
			} else if (name.equals("effect")) {
				reader.beginArray();
				while (reader.hasNext()) {
					final EffectProfile effect = new EffectProfile();
					effect.readProfile(model);
					if (effects == null) {
						effects = new ArrayList();
					}
					effects.add(effect);
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		// An object with no effect entries leaves the field null.
		if (effects != null && effects.size() != 0) {
			this.effects = new ArrayList(effects);
		}
	}
}
