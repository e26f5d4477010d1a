package arl.terminal.marinelogger.ui.view.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's animation switch, kept in the default shared preferences; on unless turned off.
 */
public class AnimationSwitcher {
    public static final String KEY_PREF_ANIMATION = "animation_enabled";

    public static boolean isAnimationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_ANIMATION, true);
    }
}
