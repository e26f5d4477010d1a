/*
 * Reads the time provider's settings from its start intent: the server URL, which is null when the
 * extra is missing, and the foreground flag, which is false when missing. The keys carry the class
 * name as a prefix so they cannot clash with other extras.
 */
package com.zaldalor.shipping.general.timeAndLocation.time;

import android.content.Intent;

import java.util.Objects;

/**
 * Options of {@link ArlTimeProvider}, carried as extras of its start intent.
 */
public class ArlTimeProviderOptions {
    static final String TIME_SERVER_URL = ArlTimeProviderOptions.class.getName() + ".TIME_SERVER_URL";
    static final String FOREGROUND = ArlTimeProviderOptions.class.getName() + ".FOREGROUND";

    private final String timeServerUrl;
    private final boolean foreground;

    public ArlTimeProviderOptions(Intent intent) {
        this.timeServerUrl = intent.getStringExtra(TIME_SERVER_URL);
        this.foreground = intent.getBooleanExtra(FOREGROUND, false);
    }

    public String getTimeServerUrl() {
        return timeServerUrl;
    }

    public boolean doStartForeground() {
        return foreground;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArlTimeProviderOptions)) {
            return false;
        }
        ArlTimeProviderOptions other = (ArlTimeProviderOptions) o;
        // Both values take part, so options read from two intents carrying the same extras compare
        // equal and hash alike.
        return foreground == other.foreground && Objects.equals(timeServerUrl, other.timeServerUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeServerUrl, foreground);
    }
}
