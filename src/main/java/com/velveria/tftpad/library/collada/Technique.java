/*
 * Reads one object: the id, and from the annotation array one SceneObject per element via
 * read(model), skipping other members. Annotations from all annotation members collect in one
 * list, copied into the field after the object's end only when non-empty.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Technique extends BaseNode {

	private List annotations = null;

	public Technique() {
		super();
	}

	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		List annotations = null;
		reader.beginObject();
		while (reader.hasNext()) {
			final String name = reader.nextName();
			if (name.equals("id")) {
				this.id = reader.nextString();
			} else if (name.equals("annotation")) {
				reader.beginArray();
				while (reader.hasNext()) {
					SceneObject object = new SceneObject();
					object.read(model);
					if (annotations == null) {
						annotations = new ArrayList();
					}
					annotations.add(object);
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		// An object without annotations leaves the field null.
		if (annotations != null && annotations.size() != 0) {
			this.annotations = new ArrayList(annotations);
		}
	}
}
