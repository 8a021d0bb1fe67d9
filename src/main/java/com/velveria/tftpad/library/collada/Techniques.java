/*
 * Reads an array, running Technique.parse on each element in turn against the same model and
 * reader.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Techniques extends ArrayReader {

	private List techniques = null;

	public Techniques() {
		super();
	}

	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		List techniques = null;
		reader.beginArray();
		while (reader.hasNext()) {
			Technique technique = new Technique();
			technique.parse(model);
			if (techniques == null) {
				techniques = new ArrayList();
			}
			techniques.add(technique);
		}
		reader.endArray();
		// The field is replaced only after the array end is consumed, so an element that throws
		// leaves it unchanged; an empty array leaves it null.
		if (techniques != null && techniques.size() != 0) {
			this.techniques = new ArrayList(techniques);
		}
	}
}
