/*
 * Checks that ArlLocaleManager applies a language stored under KEY_PREF_LANG, follows the device
 * language when the stored value is "default", and still applies a code that getLocale does not
 * list. onAttach also changes the JVM default locale, which every test shares, so restoreLocale
 * puts it back after each test.
 */
package com.zaldalor.shipping.general.tools.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArlLocaleManagerTest {

    /**
     * Captured when the test instance is built, before any test body changes the default locale.
     */
    private final Locale before = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void storedLanguageIsAppliedByOnAttach() {
        store("fr");
        Context context = ArlLocaleManager.onAttach(app);
        assertEquals("fr", language(context));
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void defaultFollowsTheDevice() {
        // The first locale of the system configuration, which onAttach switches to when nothing is
        // stored.
        String device = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        assertEquals("default", ArlLocaleManager.getLanguage(app));

        Locale.setDefault(new Locale(device));
        // When the default already matches the device language, onAttach hands back the same
        // Application, not a new context.
        assertSame(app, ArlLocaleManager.onAttach(app));

        // Forces a default that differs from the device language ("it" only when the device is
        // "de"), so the switch back can be seen.
        Locale.setDefault(new Locale("de".equals(device) ? "it" : "de"));
        assertEquals(device, language(ArlLocaleManager.onAttach(app)));
        assertEquals(device, Locale.getDefault().getLanguage());
    }

    @Test
    public void unlistedCodeKeepsTheDefaultInGetLocaleButIsStillApplied() {
        Locale.setDefault(Locale.ITALIAN);
        // For an unknown code getLocale falls back to the current default, here Italian, while
        // "sw" maps to its own locale.
        assertEquals(Locale.ITALIAN, ArlLocaleManager.getLocale("xx"));
        assertEquals(new Locale("sw"), ArlLocaleManager.getLocale("sw"));

        store("xx");
        assertEquals("xx", language(ArlLocaleManager.onAttach(app)));
        assertEquals("xx", Locale.getDefault().getLanguage());
    }

    private void store(String language) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ArlLocaleManager.KEY_PREF_LANG, language).commit();
    }

    private static String language(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
