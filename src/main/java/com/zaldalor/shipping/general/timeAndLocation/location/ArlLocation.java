/*
 * An immutable, serializable value for one location fix: coordinates, accuracy, fix time and a
 * Trustworthiness. The constructor is package-private, so instances come from this package, as
 * ScheduledUpdateRunnableHandler builds each stored fix. undefined() gives the placeholder for
 * when no fix exists. Expiry is measured against the current clock on each call, so the same
 * object gives a smaller answer later.
 */
package com.zaldalor.shipping.general.timeAndLocation.location;

import com.zaldalor.shipping.general.timeAndLocation.Trustworthiness;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import java.io.Serializable;

/**
 * A location fix with the time it was taken and how far it can be trusted.
 */
public class ArlLocation implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final DateTime time;
    private final Trustworthiness trustworthiness;

    ArlLocation(double latitude, double longitude, float accuracy, DateTime time, Trustworthiness trustworthiness) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
        this.trustworthiness = trustworthiness;
    }

    public static ArlLocation undefined() {
        // Zero coordinates and a null time; isUndefined looks only at trustworthiness, so a real
        // fix at 0,0 is not undefined.
        return new ArlLocation(0, 0, 0, null, Trustworthiness.UNDEFINED);
    }

    public boolean isUndefined() {
        return trustworthiness == Trustworthiness.UNDEFINED;
    }

    /**
     * @return milliseconds left until the fix is older than expirationTime; zero or less once expired.
     */
    public long getExpireMillis(Duration expirationTime) {
        // A fix without a time, such as undefined(), counts as already expired.
        if (time == null) {
            return 0L;
        }

        // Fix at 10:00 with a 2-hour expiration: at 11:30 this gives 1,800,000; at 12:30 it gives
        // -1,800,000.
        return time.plus(expirationTime).getMillis() - DateTime.now().getMillis();
    }

    public Trustworthiness getTrustworthiness() {
        return trustworthiness;
    }

    @Override
    public String toString() {
        return "ArlLocation{latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy
                + ", time=" + time + ", trustworthiness=" + trustworthiness + "}";
    }
}
