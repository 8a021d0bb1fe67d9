/*
 * Stand-in for the app's obfuscated JSON token enum, which is not in the tree: Gson's token names.
 */
package com.a.a.a;

public enum b {
    BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
