/*
 * Reads one object from the model's reader, taking its id and one Camera per element of its camera
 * array, each read by Camera.read. Any other member is skipped so the reader ends past the object.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CameraSet extends BaseNode {

	private List cameras = null;

	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		reader.beginObject();
		while (reader.hasNext()) {
			final String name = reader.nextName();
			if (name.equals("id")) {
				this.id = reader.nextString();
			} else if (name.equals("camera")) {
				List cameras = null;
				reader.beginArray();
				while (reader.hasNext()) {
					final Camera camera = new Camera();
					camera.read(model);
					if (cameras == null) {
						cameras = new ArrayList();
					}
					cameras.add(camera);
				}
				reader.endArray();
				// An empty camera array leaves the field null.
				if (cameras != null) {
					this.cameras = new ArrayList(cameras);
				}
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
}
