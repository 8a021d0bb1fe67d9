/*
 * Reads an array whose elements are each parsed in order by MaterialLibrary.parse, every call
 * advancing the shared reader by one element.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MaterialLibraries extends ArrayReader {

	private List materialLibraries = null;

	public MaterialLibraries() {
		super();
	}

	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		List materialLibraries = null;
		reader.beginArray();
		while (reader.hasNext()) {
			final MaterialLibrary materialLibrary = new MaterialLibrary();
			materialLibrary.parse(model);
			if (materialLibraries == null) {
				materialLibraries = new ArrayList();
			}
			materialLibraries.add(materialLibrary);
		}
		reader.endArray();
		// An empty array leaves the field null, since the list exists only after the first element
		// is added.
		if (materialLibraries != null) {
			this.materialLibraries = new ArrayList(materialLibraries);
		}
	}
}
