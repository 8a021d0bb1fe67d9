/*
 * Reads one object holding an id and a geometry array, building one GeometryEntry per array
 * element through readGeometry. This method checks the model's interrupt status only between
 * members and again at the end. Entries gather in a local list that reaches the field only when
 * the object ends uninterrupted.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GeometryLibrary extends BaseNode {

	private List geometries = null;

	public GeometryLibrary() {
		super();
	}

	/**
	 * After an interrupt each remaining member is skipped with skipValue(), so the reader still
	 * reaches the end of the object.
	 */
	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		List geometries = null;
		reader.beginObject();
		while (reader.hasNext()) {
			final String name = reader.nextName();
			if (model.isInterrupted()) {
				reader.skipValue();
			} else {
				if (name.equals("id")) {
					this.id = reader.nextString();
				} else if (name.equals("geometry")) {
					reader.beginArray();
					while (reader.hasNext()) {
						final GeometryEntry geometry = new GeometryEntry();
						try {
							geometry.readGeometry(model);
							if (geometries == null) {
								geometries = new ArrayList();
							}
							geometries.add(geometry);
						} catch (final OutOfMemoryError ex) {
							throw ex;
						} catch (final IOException ex2) {
							throw ex2;
						}
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
		}
		reader.endObject();
		if (geometries != null && geometries.size() != 0) {
			// Checked again here because an interrupt during the last member would otherwise still
			// let the entries read so far be stored.
			if (model.isInterrupted()) {
				return;
			}
			this.geometries = new ArrayList(geometries);
		}
	}
}
