/*
 * Reads an array of objects, each parsed by CameraSet.parse against the same model, which moves
 * the shared reader on to the next element.
 */
package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CameraSets extends ArrayReader {

	private List cameraSets = null;

	public CameraSets() {
		super();
	}

	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		reader.beginArray();
		List cameraSets = null;
		while (reader.hasNext()) {
			final CameraSet cameraSet = new CameraSet();
			cameraSet.parse(model);
			if (cameraSets == null) {
				cameraSets = new ArrayList();
			}
			cameraSets.add(cameraSet);
		}
		reader.endArray();
		// An empty array leaves the field null rather than holding an empty list.
		if (cameraSets != null && cameraSets.size() != 0) {
			this.cameraSets = new ArrayList(cameraSets);
		}
	}
}
