/*
 * Reads one object with an id and a material array, creating one Material per element through
 * Material.parse. Materials from every material member collect in a single local list, and the
 * field gets a copy only when that list is non-empty.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MaterialLibrary extends BaseNode {

	private List materials = null;

	/**
	 * After an interrupt the remaining members are skipped with skipValue(), keeping the reader
	 * aligned. Materials already read are then dropped.
	 */
	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		List materials = null;
		reader.beginObject();
		while (reader.hasNext()) {
			final String name = reader.nextName();
			// Polled only between members, so an interrupt raised inside the material array is
			// noticed at the next member or at the final check.
			if (model.isInterrupted()) {
				reader.skipValue();
			} else {
				if (name.equals("id")) {
					this.id = reader.nextString();
				} else if (name.equals("material")) {
					reader.beginArray();
					while (reader.hasNext()) {
						final Material material = new Material();
						material.parse(model);
						if (materials == null) {
							materials = new ArrayList();
						}
						materials.add(material);
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
		}
		reader.endObject();
		if (materials != null && materials.size() != 0) {
			if (model.isInterrupted()) {
				return;
			}
			this.materials = new ArrayList(materials);
		}
	}
}
