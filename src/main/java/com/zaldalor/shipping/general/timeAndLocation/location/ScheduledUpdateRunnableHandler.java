/*
 * Runs on the given Handler's thread. Each run asks for one fresh fix, stores the last known fix
 * right away, and posts itself again after the interval. Fixes from both paths go through store,
 * which uses lastFixTime to skip a fix that is not newer than the last one stored. stop sets the
 * flag, drops the pending post and cancels the listener; run, store and the re-post each check
 * that flag, so work already queued ends quietly.
 */
package com.zaldalor.shipping.general.timeAndLocation.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;
import com.zaldalor.shipping.general.timeAndLocation.Trustworthiness;

import org.joda.time.DateTime;
import org.slf4j.Logger;

/**
 * Takes a fix from the GPS or network provider every locationFindInterval and stores it through
 * {@link LocationStorage}: trusted when its accuracy is within trustworthyAccuracyBound, untrusted
 * otherwise. Re-posts itself on the handler until stopped.
 */
class ScheduledUpdateRunnableHandler implements Runnable {
    private final Context context;
    private final ArlLocationProviderOptions options;
    private final Handler handler;
    /**
     * Errors logged here also reach the time-and-location log file once it is initialized.
     */
    private final Logger logger = ArlTimeAndLocationLoggerProvider.get(ScheduledUpdateRunnableHandler.class);

    /**
     * Volatile because stop may be called from a thread other than the handler's.
     */
    private volatile boolean stopped;
    /**
     * Long.MIN_VALUE makes the first fix always pass the newer-than check in store.
     */
    private long lastFixTime = Long.MIN_VALUE;

    /**
     * One listener instance is reused, so removeUpdates can cancel its pending request.
     */
    private final LocationListener singleUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            store(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    ScheduledUpdateRunnableHandler(Context context, ArlLocationProviderOptions options, Handler handler) {
        this.context = context;
        this.options = options;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A run already dequeued when stop ran returns without doing any work.
        if (stopped) {
            return;
        }

        // Catching here keeps the loop alive; an uncaught exception would end the run before the
        // re-post and stop further fixes.
        try {
            takeFix();
        } catch (RuntimeException e) {
            // Missing location permission (SecurityException) or no provider: try again next time.
            logger.error("Location fix failed", e);
        }

        if (!stopped) {
            // The next run is timed from the end of this one; with the default that means 5
            // minutes later.
            handler.postDelayed(this, options.getLocationFindInterval().getMillis());
        }
    }

    @SuppressWarnings("MissingPermission")
    private void takeFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        String provider;
        // GPS is preferred; the network provider is used only when GPS is off.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            logger.warn("No location provider is enabled");
            return;
        }

        // A fresh fix arrives on the listener, on this handler's looper; meanwhile the last known
        // fix is stored.
        manager.removeUpdates(singleUpdateListener);
        manager.requestSingleUpdate(provider, singleUpdateListener, handler.getLooper());

        // The last known fix may be older than one already stored; store then skips it.
        Location lastKnown = manager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            store(lastKnown);
        }
    }

    private void store(Location location) {
        // Only newer fixes replace the stored one.
        if (stopped || location.getTime() <= lastFixTime) {
            return;
        }
        lastFixTime = location.getTime();

        // A fix without an accuracy is untrusted; with a bound of 25, an accuracy of 12 is TRUSTED
        // and 30 is UNTRUSTED.
        Trustworthiness trustworthiness = location.hasAccuracy() && location.getAccuracy() <= options.getTrustworthyAccuracyBound()
                ? Trustworthiness.TRUSTED
                : Trustworthiness.UNTRUSTED;

        LocationStorage.getInstance(context).save(new ArlLocation(
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                new DateTime(location.getTime()),
                trustworthiness
        ));
    }

    void stop() {
        stopped = true;
        // Drops the next scheduled run; the flag covers one that is already executing.
        handler.removeCallbacks(this);

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Cancels an outstanding single update, so no late fix arrives after stop.
        manager.removeUpdates(singleUpdateListener);
    }
}
