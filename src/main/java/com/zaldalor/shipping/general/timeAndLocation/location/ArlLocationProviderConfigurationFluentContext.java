/*
 * A builder whose setters each put one option extra into a single Intent aimed at
 * ArlLocationProvider and return this for chaining; start() sends that intent. Options left unset
 * are not put in the intent, so the receiving side falls back to the defaults in
 * ArlLocationProviderOptions. From Android O the intent also carries FOREGROUND.
 */
package com.zaldalor.shipping.general.timeAndLocation.location;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.joda.time.Duration;

/**
 * Fluent API that writes {@link ArlLocationProviderOptions} into the start intent of
 * {@link ArlLocationProvider} and starts it.
 */
public class ArlLocationProviderConfigurationFluentContext {
    private final Context context;
    private final Intent intent;

    public ArlLocationProviderConfigurationFluentContext(Context context) {
        this.context = context;
        this.intent = new Intent(context, ArlLocationProvider.class);
    }

    public ArlLocationProviderConfigurationFluentContext trustworthyAccuracyBound(int bound) {
        intent.putExtra(ArlLocationProviderOptions.TRUSTWORTHY_ACCURACY_BOUND, bound);
        return this;
    }

    public ArlLocationProviderConfigurationFluentContext locationFindInterval(Duration interval) {
        // Durations travel as long milliseconds, matching the getLongExtra reads in
        // ArlLocationProviderOptions.
        intent.putExtra(ArlLocationProviderOptions.LOCATION_FIND_INTERVAL, interval.getMillis());
        return this;
    }

    public ArlLocationProviderConfigurationFluentContext expirationTime(Duration expirationTime) {
        intent.putExtra(ArlLocationProviderOptions.EXPIRATION_TIME, expirationTime.getMillis());
        return this;
    }

    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(ArlLocationProviderOptions.FOREGROUND, true);
            // A service started this way must call startForeground soon; the FOREGROUND extra lets
            // it know through doStartForeground.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
