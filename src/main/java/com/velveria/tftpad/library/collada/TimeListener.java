/*
 * Callback that receives a time in milliseconds through update.
 */
package com.velveria.tftpad.library.collada;

public interface TimeListener {
    void update(long millis);
}
