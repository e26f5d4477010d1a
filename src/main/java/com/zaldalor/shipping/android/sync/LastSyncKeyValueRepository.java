/*
 * Stores one string under a single key in a private preferences file. get returns null until put
 * has run, and each put replaces the earlier value.
 */
package com.zaldalor.shipping.android.sync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last successful sync time in SharedPreferences.
 */
public class LastSyncKeyValueRepository {
    private static final String PREFERENCES = "LAST_SYNC";
    private static final String KEY = "lastSync";

    private final SharedPreferences preferences;

    public LastSyncKeyValueRepository(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String get() {
        return preferences.getString(KEY, null);
    }

    public void put(String value) {
        // commit writes before returning, so a get right after sees the new value.
        preferences.edit().putString(KEY, value).commit();
    }
}
