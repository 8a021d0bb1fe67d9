/*
 * Stand-in for the sign-in service's result dictionary (an outside library, not in the tree): named
 * values, strings or nested dictionaries.
 */
package com.janrain.android.engage.c;

import java.util.Map;

public final class c {
    private final Map<String, Object> values;

    public c(Map<String, Object> values) {
        this.values = values;
    }

    public c g(String key) {
        Object value = values.get(key);
        return value instanceof Map ? new c((Map<String, Object>) value) : null;
    }

    public String b(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }
}
