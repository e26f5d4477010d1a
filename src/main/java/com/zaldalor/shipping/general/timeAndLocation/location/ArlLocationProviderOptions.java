/*
 * Reads the location service's settings back from its start intent, using a default for each
 * absent extra, and compares settings by value. The keys carry the class name as a prefix, so they
 * don't clash with other extras. The fluent context writes these keys and this constructor reads
 * them, so both must agree on types: int for the bound, long milliseconds for the two durations,
 * boolean for foreground.
 */
package com.zaldalor.shipping.general.timeAndLocation.location;

import android.content.Intent;

import org.joda.time.Duration;

import java.util.Objects;

/**
 * Options of {@link ArlLocationProvider}, carried as extras of its start intent.
 */
public class ArlLocationProviderOptions {
    /**
     * Package-private, shared with the fluent context that writes them.
     */
    static final String TRUSTWORTHY_ACCURACY_BOUND = ArlLocationProviderOptions.class.getName() + ".TRUSTWORTHY_ACCURACY_BOUND";
    static final String LOCATION_FIND_INTERVAL = ArlLocationProviderOptions.class.getName() + ".LOCATION_FIND_INTERVAL";
    static final String EXPIRATION_TIME = ArlLocationProviderOptions.class.getName() + ".EXPIRATION_TIME";
    static final String FOREGROUND = ArlLocationProviderOptions.class.getName() + ".FOREGROUND";

    /**
     * Compared with the fix accuracy in metres: an accuracy of 25 or less counts as trusted.
     */
    private static final int DEFAULT_TRUSTWORTHY_ACCURACY_BOUND = 25;
    /**
     * 5 minutes is 300,000 ms and 2 hours is 7,200,000 ms, kept as longs to match getLongExtra.
     */
    private static final long DEFAULT_LOCATION_FIND_INTERVAL = Duration.standardMinutes(5).getMillis();
    private static final long DEFAULT_EXPIRATION_TIME = Duration.standardHours(2).getMillis();

    private final int trustworthyAccuracyBound;
    private final Duration locationFindInterval;
    private final Duration expirationTime;
    private final boolean foreground;

    public ArlLocationProviderOptions(Intent intent) {
        this.trustworthyAccuracyBound = intent.getIntExtra(TRUSTWORTHY_ACCURACY_BOUND, DEFAULT_TRUSTWORTHY_ACCURACY_BOUND);
        this.locationFindInterval = Duration.millis(intent.getLongExtra(LOCATION_FIND_INTERVAL, DEFAULT_LOCATION_FIND_INTERVAL));
        this.expirationTime = Duration.millis(intent.getLongExtra(EXPIRATION_TIME, DEFAULT_EXPIRATION_TIME));
        // Absent means false, as for an intent started below Android O.
        this.foreground = intent.getBooleanExtra(FOREGROUND, false);
    }

    public int getTrustworthyAccuracyBound() {
        return trustworthyAccuracyBound;
    }

    public Duration getLocationFindInterval() {
        return locationFindInterval;
    }

    public Duration getExpirationTime() {
        return expirationTime;
    }

    public boolean doStartForeground() {
        return foreground;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArlLocationProviderOptions)) {
            return false;
        }
        ArlLocationProviderOptions other = (ArlLocationProviderOptions) o;
        // Duration equality is by milliseconds, so options read from two intents with the same
        // values are equal and share a hashCode.
        return trustworthyAccuracyBound == other.trustworthyAccuracyBound
                && locationFindInterval.equals(other.locationFindInterval)
                && expirationTime.equals(other.expirationTime)
                && foreground == other.foreground;
    }

    @Override
    public int hashCode() {
        return Objects.hash(trustworthyAccuracyBound, locationFindInterval, expirationTime, foreground);
    }
}
