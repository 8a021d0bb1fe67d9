package com.velveria.tftpad.library.collada;

/**
 * Holds a reference key and the ImageEntry looked up from it; entry stays null until a lookup
 * finds one.
 */
public final class ShapeRef extends ArrayReader {
	String reference;
	public ImageEntry entry;

	public ShapeRef() {
		reference = "";
		entry = null;
	}
}
