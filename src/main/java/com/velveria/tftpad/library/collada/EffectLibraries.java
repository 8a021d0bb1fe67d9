package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EffectLibraries extends ArrayReader {

	private List effectLibraries = null;

	public EffectLibraries() {
		super();
	}

	/**
	 * One EffectLibrary per array element. The field is assigned before reader.endArray(), so it is
	 * already set if that call throws.
	 */
	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a reader = model.getReader();
		reader.beginArray();
		List effectLibraries = null;
		while (reader.hasNext()) {
			final EffectLibrary effectLibrary = new EffectLibrary();
			effectLibrary.parse(model);
			if (effectLibraries == null) {
				effectLibraries = new ArrayList();
			}
			effectLibraries.add(effectLibrary);
		}
		if (effectLibraries != null && effectLibraries.size() != 0) {
			this.effectLibraries = new ArrayList(effectLibraries);
		}
		reader.endArray();
	}
}
