/*
 * Reads one object with an id and an image array, creating one ImageEntry per element through
 * readImage. Images from every image member collect in a single local list, and the field receives
 * a copy only when that list is non-empty.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImageLibrary extends BaseNode {

	private List images = null;

	/**
	 * After an interrupt the remaining members are skipped with skipValue(), keeping the reader
	 * aligned. Images read so far are then discarded.
	 */
	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		List images = null;
		reader.beginObject();
		while (reader.hasNext()) {
			final String name = reader.nextName();
			// Polled only between members, so an interrupt raised inside the image array is
			// noticed at the next member or at the final check.
			if (model.isInterrupted()) {
				reader.skipValue();
			} else {
				if (name.equals("id")) {
					this.id = reader.nextString();
				} else if (name.equals("image")) {
					reader.beginArray();
					while (reader.hasNext()) {
						final ImageEntry image = new ImageEntry();
						image.readImage(model);
						if (images == null) {
							images = new ArrayList();
						}
						images.add(image);
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
		}
		reader.endObject();
		if (images != null && images.size() != 0) {
			if (model.isInterrupted()) {
				return;
			}
			this.images = new ArrayList(images);
		}
	}
}
