package com.velveria.tftpad.library.collada;

/**
 * Holds a reference key and the ImageEntry looked up from it; shape stays null until a lookup
 * finds one.
 */
public final class ShapeRef extends ArrayReader {
	String reference;
	public ImageEntry shape;

	public ShapeRef() {
		reference = "";
		shape = null;
	}
}
