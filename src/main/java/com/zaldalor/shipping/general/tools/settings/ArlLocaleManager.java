/*
 * Chooses the app's display language from a stored preference, applies it, and returns a Context
 * whose resources use it. onAttach reads the stored code from the default shared preferences and
 * falls back to the system language when the value is "default". It passes the chosen code to
 * setLocale, which changes the JVM default Locale and then updates the configuration in a way that
 * depends on the API level. On Android N and later a new configuration context is created, while
 * older versions change the existing Resources in place. Callers should use the Context that
 * onAttach or setLocale returns, because on N and later the new locale reaches resources through
 * that new context.
 */
package com.zaldalor.shipping.general.tools.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class ArlLocaleManager {

    public static final String KEY_PREF_LANG = "languages";

    public static Context onAttach(Context context) {
        String lang = getPersistedLanguage(context);
        Locale systemLocale = getSystemLocale();
        String defaultLanguage = Locale.getDefault().getLanguage();

        // With no stored choice, the context is returned as it is when the JVM default language
        // already matches the system's first locale; otherwise the system language is applied.
        // Example: a system language of "fr" with a JVM default of "en" leads to
        // setLocale(context, "fr").
        if (lang.equals("default")) {
            if (defaultLanguage.equals(systemLocale.getLanguage())) {
                return context;
            } else if (!defaultLanguage.equals(systemLocale.getLanguage())) {
                return setLocale(context, systemLocale.getLanguage());
            }
        }

        // Any stored code other than "default" is applied directly, even one that getLocale does
        // not list, because the update helpers build their own Locale from the raw code.
        return setLocale(context, lang);
    }


    public static String getLanguage(Context context) {
        return getPersistedLanguage(context);
    }

    /**
     * Reads the device-wide configuration through Resources.getSystem(), so an app-level locale
     * override does not change the result; on N and later the first entry of the locale list is
     * used.
     */
    private static Locale getSystemLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            return Resources.getSystem().getConfiguration().locale;
        }
    }


    /**
     * Maps a supported language code to a Locale. An unlisted code, such as "de", returns the
     * current JVM default unchanged. A null code throws, because a switch on a null String raises
     * NullPointerException.
     */
    public static Locale getLocale(String lang) {
        Locale locale = Locale.getDefault();
        switch (lang) {
            case "am":
                locale = new Locale("am");
                break;
            case "ar":
                locale = new Locale("ar");
                break;
            case "ay":
                locale = new Locale("ay");
                break;
            case "bm":
                locale = new Locale("bm");
                break;
            case "bn":
                locale = new Locale("bn");
                break;
            case "el":
                locale = new Locale("el");
                break;
            case "en":
                locale = new Locale("en");
                break;
            case "es":
                locale = new Locale("es");
                break;
            case "fr":
                locale = new Locale("fr");
                break;
            case "gn":
                locale = new Locale("gn");
                break;
            case "ha":
                locale = new Locale("ha");
                break;
            case "ig":
                locale = new Locale("ig");
                break;
            case "in":
                locale = new Locale("in");
                break;
            case "is":
                locale = new Locale("is");
                break;
            case "it":
                locale = new Locale("it");
                break;
            case "km":
                locale = new Locale("km");
                break;
            case "lg":
                locale = new Locale("lg");
                break;
            case "ln":
                locale = new Locale("ln");
                break;
            case "mg":
                locale = new Locale("mg");
                break;
            case "ms":
                locale = new Locale("ms");
                break;
            case "my":
                locale = new Locale("my");
                break;
            case "ny":
                locale = new Locale("ny");
                break;
            case "om":
                locale = new Locale("om");
                break;
            case "pt":
                locale = new Locale("pt");
                break;
            case "qu":
                locale = new Locale("qu");
                break;
            case "ro":
                locale = new Locale("ro");
                break;
            case "ru":
                locale = new Locale("ru");
                break;
            case "rw":
                locale = new Locale("rw");
                break;
            case "sn":
                locale = new Locale("sn");
                break;
            case "so":
                locale = new Locale("so");
                break;
            case "st":
                locale = new Locale("st");
                break;
            case "su":
                locale = new Locale("su");
                break;
            case "sw":
                locale = new Locale("sw");
                break;
            case "th":
                locale = new Locale("th");
                break;
            case "ti":
                locale = new Locale("ti");
                break;
            case "tr":
                locale = new Locale("tr");
                break;
            case "ts":
                locale = new Locale("ts");
                break;
            case "ur":
                locale = new Locale("ur");
                break;
            case "vi":
                locale = new Locale("vi");
                break;
            case "xh":
                locale = new Locale("xh");
                break;
            case "yo":
                locale = new Locale("yo");
                break;
            case "zu":
                locale = new Locale("zu");
                break;
            case "fil":
                locale = new Locale("fil");
                break;
            case "kri":
                locale = new Locale("kri");
                break;
            case "nso":
                locale = new Locale("nso");
                break;
            default:
                break;
        }
        return locale;
    }

    public static Context setLocale(Context context, String language) {
        // Both update helpers call Locale.setDefault again with new Locale(language), so the final
        // default is built from the raw code even when getLocale returned the old default.
        Locale.setDefault(getLocale(language));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }

        return updateResourcesLegacy(context, language);
    }

    /**
     * Applies the language to the context's existing Resources in place and returns nothing. The
     * layout direction is set only on API 17 and later, where that method exists.
     */
    public static void updateConfiguration(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static String getPersistedLanguage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "default" when no language has been stored under the "languages" key.
        return preferences.getString(KEY_PREF_LANG, "default");
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);

        // The configuration gets the new locale and layout direction, and a new Context is built
        // from it; only the returned Context is sure to load resources in the new language.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        // Uses the deprecated in-place update for older versions and returns the same context it
        // was given.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
