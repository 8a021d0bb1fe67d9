package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MaterialLibrary extends BaseNode {

	private List materials = null;

	/**
	 * After an interrupt the remaining members are skipped with n(), keeping the reader aligned.
	 * Materials already read are then dropped.
	 */
	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a receiver = model.getReader();
		List materials = null;
		receiver.d();
		while (receiver.f()) {
			final String name = receiver.h();
			if (model.isInterrupted()) {
				receiver.n();
			} else {
				if (name.equals("id")) {
					this.id = receiver.i();
				} else if (name.equals("material")) {
					receiver.b();
					while (receiver.f()) {
						final Material material = new Material();
						material.parse(model);
						if (materials == null) {
							materials = new ArrayList();
						}
						materials.add(material);
					}
					receiver.c();
				} else {
					receiver.n();
				}
			}
		}
		receiver.e();
		// Interruption is checked again here, so an interrupt during the last material array still
		// leaves the field null.
		if (materials != null && materials.size() != 0) {
			if (model.isInterrupted()) {
				return;
			}
			this.materials = new ArrayList(materials);
		}
	}
}
