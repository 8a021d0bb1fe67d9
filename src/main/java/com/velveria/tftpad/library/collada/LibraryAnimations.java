package com.velveria.tftpad.library.collada;

import java.util.List;

public final class LibraryAnimations extends ArrayReader
{
	/**
	 * The LibraryVisualScenes entries; ColladaDocument2 fills it, and it stays null until then.
	 */
	List libraries = null;
}
