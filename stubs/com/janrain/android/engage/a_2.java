/*
 * Stand-in for the sign-in service (an outside library, not in the tree). No sign-in service can be
 * had here: a sign-in attempt reports to the listener that the service is not configured.
 */
package com.janrain.android.engage;

import android.app.Activity;

public final class a_2 {
    public static boolean a = false;

    private final c_2 listener;

    private a_2(c_2 listener) {
        this.listener = listener;
    }

    public static a_2 a(Activity activity, String key, String signature, c_2 listener) {
        return new a_2(listener);
    }

    public void a(Activity activity) {
        listener.a(new d_2("configurationFailed", "The sign-in service is not available in this build."));
    }
}
