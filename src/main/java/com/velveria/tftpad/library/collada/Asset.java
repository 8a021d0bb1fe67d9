/*
 * Holds a scene's up axis, starting as unknown, and its length unit, which starts unset.
 */
package com.velveria.tftpad.library.collada;

public final class Asset extends ArrayReader
{
	UpAxis upAxis = UpAxis.EUpAxis_Unknown;
	Unit unit = null;
}
