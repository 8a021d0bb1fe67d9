/*
 * Stand-in for the sign-in service's provider result (an outside library, not in the tree). The
 * main screen only checks that one is given.
 */
package com.janrain.android.engage.a.a;

public final class a {
}
