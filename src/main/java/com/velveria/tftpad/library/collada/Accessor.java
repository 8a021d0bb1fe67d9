/*
 * Plain holder with a package-visible items list and an enabled flag.
 */
package com.velveria.tftpad.library.collada;

import java.util.List;

public final class Accessor extends ArrayReader {
    List items = null;
    boolean enabled = false;
}
