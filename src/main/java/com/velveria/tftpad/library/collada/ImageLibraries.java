/*
 * Reads an array, parsing each element with ImageLibrary.parse; each call consumes one element
 * from the shared reader, so hasNext then sees the next one.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImageLibraries extends ArrayReader {

	private List imageLibraries = null;

	public ImageLibraries() {
		super();
	}

	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		List imageLibraries = null;
		reader.beginArray();
		while (reader.hasNext()) {
			final ImageLibrary imageLibrary = new ImageLibrary();
			imageLibrary.parse(model);
			if (imageLibraries == null) {
				imageLibraries = new ArrayList();
			}
			imageLibraries.add(imageLibrary);
		}
		reader.endArray();
		// Stays null for an empty array, since the list is created only on the first element.
		if (imageLibraries != null) {
			this.imageLibraries = new ArrayList(imageLibraries);
		}
	}
}
