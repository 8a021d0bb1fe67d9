/*
 * Reads an array whose elements are each parsed in order by GeometryLibrary.parse from the shared
 * reader.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GeometryLibraries extends ArrayReader {

	private List geometryLibraries = null;

	public GeometryLibraries() {
		super();
	}

	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		List geometryLibraries = null;
		reader.beginArray();
		while (reader.hasNext()) {
			final GeometryLibrary geometryLibrary = new GeometryLibrary();
			geometryLibrary.parse(model);
			if (geometryLibraries == null) {
				geometryLibraries = new ArrayList();
			}
			geometryLibraries.add(geometryLibrary);
		}
		reader.endArray();
		// An empty array leaves the field null, because the list is created only when the first
		// element is added.
		if (geometryLibraries != null) {
			this.geometryLibraries = new ArrayList(geometryLibraries);
		}
	}
}
