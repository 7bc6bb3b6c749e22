package com.tencent.kgvmp.util;

import android.content.Context;

/**
 * Values kept across runs, in the host's shared preferences "tgpa_kv".
 */
public final class KeyValueStore {
    public static final String NAME = "tgpa_kv";

    private KeyValueStore() {
    }

    /** Without a context nothing is stored. */
    public static void put(String key, String value) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
