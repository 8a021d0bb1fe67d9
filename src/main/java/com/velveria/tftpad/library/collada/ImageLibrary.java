package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImageLibrary extends BaseNode {

	private List images = null;

	/**
	 * After an interrupt the remaining members are skipped with n(), keeping the reader aligned.
	 * Images read so far are then discarded.
	 */
	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a receiver = model.getReader();
		List images = null;
		receiver.d();
		while (receiver.f()) {
			final String name = receiver.h();
			if (model.isInterrupted()) {
				receiver.n();
			} else {
				if (name.equals("id")) {
					this.id = receiver.i();
				} else if (name.equals("image")) {
					receiver.b();
					while (receiver.f()) {
						final ImageEntry image = new ImageEntry();
						image.readImage(model);
						if (images == null) {
							images = new ArrayList();
						}
						images.add(image);
					}
					receiver.c();
				} else {
					receiver.n();
				}
			}
		}
		receiver.e();
		if (images != null && images.size() != 0) {
			if (model.isInterrupted()) {
				return;
			}
			this.images = new ArrayList(images);
		}
	}
}
