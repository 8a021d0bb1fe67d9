/*
 * Holds a BufferLink in the package-private node field, initially null.
 */
package com.velveria.tftpad.library.collada;

public final class SceneNodeRef extends ArrayReader {
    BufferLink node = null;
}
