package com.velveria.tftpad.library.collada;

import java.util.List;

public final class LibraryAnimations extends ArrayReader
{
	/**
	 * Nothing in this class assigns animations, so it stays null.
	 */
	List animations = null;
}
