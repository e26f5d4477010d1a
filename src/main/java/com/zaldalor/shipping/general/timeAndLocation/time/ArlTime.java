package com.zaldalor.shipping.general.timeAndLocation.time;

import android.os.SystemClock;

import com.zaldalor.shipping.general.timeAndLocation.Trustworthiness;

import org.joda.time.DateTime;

import java.io.Serializable;

/**
 * A time value together with the elapsed real time at which it was taken, so it can be moved on
 * with the monotonic clock instead of the phone's wall clock.
 */
public class ArlTime implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DateTime time;
    private final long elapsedRealtime;
    private final Trustworthiness trustworthiness;

    public ArlTime(DateTime time, Trustworthiness trustworthiness) {
        this.time = time;
        // Taken when this object is built, so getTime counts forward from construction, not from
        // when the time itself was measured.
        this.elapsedRealtime = SystemClock.elapsedRealtime();
        this.trustworthiness = trustworthiness;
    }

    /**
     * @return the stored time moved on by the elapsed real time since it was taken.
     */
    public DateTime getTime() {
        if (time == null) {
            return null;
        }

        // Example: a stored 12:00:00 with elapsedRealtime 5000, read when elapsedRealtime is
        // 65000, gives 12:01:00.
        return time.plus(SystemClock.elapsedRealtime() - elapsedRealtime);
    }

    public Trustworthiness getTrustworthiness() {
        return trustworthiness;
    }

    /**
     * The elapsed real time restarts with the device, so a value taken before a reboot can no
     * longer be moved on.
     */
    public boolean isOverdue() {
        // After a reboot the counter starts near zero again, so the current value is smaller than
        // the stored one.
        return SystemClock.elapsedRealtime() < elapsedRealtime;
    }

    @Override
    public String toString() {
        return "ArlTime{time=" + time + ", elapsedRealtime=" + elapsedRealtime + ", trustworthiness=" + trustworthiness + "}";
    }
}
