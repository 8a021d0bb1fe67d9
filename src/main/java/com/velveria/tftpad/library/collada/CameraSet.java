package com.velveria.tftpad.library.collada;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CameraSet extends BaseNode {

	private List cameras = null;

	/**
	 * The camera list is rebuilt for each camera element, so a later one replaces the cameras from
	 * an earlier one.
	 */
	public final void parse(final SceneNode model) throws IOException {
		final com.a.a.a.a receiver = model.getReader();
		receiver.d();
		while (receiver.f()) {
			final String name = receiver.h();
			if (name.equals("id")) {
				this.id = receiver.i();
			} else if (name.equals("camera")) {
				List cameras = null;
				receiver.b();
				while (receiver.f()) {
					final Camera camera = new Camera();
					camera.read(model);
					if (cameras == null) {
						cameras = new ArrayList();
					}
					cameras.add(camera);
				}
				receiver.c();
				// Non-null only after an add, so the list is never empty here.
				if (cameras != null) {
					this.cameras = new ArrayList(cameras);
				}
			} else {
				receiver.n();
			}
		}
		receiver.e();
	}
}
