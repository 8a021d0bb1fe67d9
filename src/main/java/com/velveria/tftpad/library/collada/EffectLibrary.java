package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EffectLibrary extends BaseNode {

	private List effects = null;

	public EffectLibrary() {
		super();
	}

	/**
	 * Effects from every effect element are collected together. The field is set only when at
	 * least one was read.
	 */
	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a receiver = model.getReader();
		List effects = null;
		receiver.d();
		while (receiver.f()) {
			final String name = receiver.h();
			if (name.equals("id")) {
				this.id = receiver.i();
			} else if (name.equals("effect")) {
				receiver.b();
				while (receiver.f()) {
					final EffectProfile effect = new EffectProfile();
					effect.readProfile(model);
					if (effects == null) {
						effects = new ArrayList();
					}
					effects.add(effect);
				}
				receiver.c();
			} else {
				receiver.n();
			}
		}
		receiver.e();
		if (effects != null && effects.size() != 0) {
			this.effects = new ArrayList(effects);
		}
	}
}
