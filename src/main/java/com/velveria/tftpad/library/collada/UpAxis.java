/*
 * The possible up axes of a scene; Unknown is the default that Asset uses.
 */
package com.velveria.tftpad.library.collada;

enum UpAxis
{
	EUpAxis_Unknown,
	EUpAxis_X_UP,
	EUpAxis_Y_UP,
	EUpAxis_Z_UP
}
