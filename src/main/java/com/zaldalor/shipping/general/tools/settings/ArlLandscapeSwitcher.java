package com.zaldalor.shipping.general.tools.settings;

import android.content.Context;
import android.preference.PreferenceManager;

public class ArlLandscapeSwitcher {

    /**
     * Key in the default shared preferences; whatever writes it must store a boolean under this
     * same key.
     */
    public static final String KEY_PREF_LANDSCAPE = "landscape";

    /**
     * Reads the default shared preferences under the "landscape" key; portrait when nothing is stored.
     */
    public static boolean isLandscapeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_LANDSCAPE, false);
    }
}
