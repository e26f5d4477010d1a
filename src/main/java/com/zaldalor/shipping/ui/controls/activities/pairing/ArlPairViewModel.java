/*
 * Immutable holder that the pairing layout binds to for its name, logo and background;
 * ArlPairActivity builds one in onCreate and sets it on the binding before the screen is used.
 */
package com.zaldalor.shipping.ui.controls.activities.pairing;

import android.graphics.drawable.Drawable;

/**
 * What the pairing screen shows of the app: its scope name, logo and background.
 */
public class ArlPairViewModel {
    private final CharSequence scopeName;
    private final Drawable appLogo;
    private final Drawable appBackground;

    public ArlPairViewModel(CharSequence scopeName, Drawable appLogo, Drawable appBackground) {
        this.scopeName = scopeName;
        this.appLogo = appLogo;
        this.appBackground = appBackground;
    }

    public CharSequence getScopeName() {
        return scopeName;
    }

    public Drawable getAppLogo() {
        return appLogo;
    }

    public Drawable getAppBackground() {
        return appBackground;
    }
}
