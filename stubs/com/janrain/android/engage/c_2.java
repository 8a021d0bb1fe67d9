/*
 * Stand-in for the sign-in service's listener interface (an outside library, not in the tree): the
 * three callbacks the main screen implements.
 */
package com.janrain.android.engage;

public interface c_2 {
    void a(com.janrain.android.engage.c.c authInfo);

    void a(d_2 failure);

    void a(String provider, com.janrain.android.engage.a.a.a authInfo, String token);
}
