package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Technique extends BaseNode {

	private List annotations = null;

	public Technique() {
		super();
	}

	/**
	 * Annotations from every annotation element are collected together. The field stays null, not
	 * an empty list, when there are none.
	 */
	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a receiver = model.getReader();
		List annotations = null;
		receiver.d();
		while (receiver.f()) {
			final String name = receiver.h();
			if (name.equals("id")) {
				this.id = receiver.i();
			} else if (name.equals("annotation")) {
				receiver.b();
				while (receiver.f()) {
					SceneObject object = new SceneObject();
					object.read(model);
					if (annotations == null) {
						annotations = new ArrayList();
					}
					annotations.add(object);
				}
				receiver.c();
			} else {
				receiver.n();
			}
		}
		receiver.e();
		if (annotations != null && annotations.size() != 0) {
			this.annotations = new ArrayList(annotations);
		}
	}
}
