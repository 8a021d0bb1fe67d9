/*
 * Stand-in for the sign-in service's failure report (an outside library, not in the tree): a code
 * and a reason.
 */
package com.janrain.android.engage;

public final class d_2 {
    public final String b;
    public final String c;

    public d_2(String code, String reason) {
        b = code;
        c = reason;
    }
}
