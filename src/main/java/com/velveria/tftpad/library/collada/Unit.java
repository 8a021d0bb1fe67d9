/*
 * An asset's length unit, defaulting to millimeter with a meterScale of 0.001 meters per unit.
 */
package com.velveria.tftpad.library.collada;

public final class Unit extends ArrayReader
{
	String unitName = "millimeter";
	public float meterScale = 0.001f;
}
