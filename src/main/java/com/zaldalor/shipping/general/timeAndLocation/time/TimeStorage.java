/*
 * Process-wide store of the current ArlTime, kept as Gson JSON (with Joda DateTime converters)
 * under one key of the default shared preferences. Every instance method locks the single
 * instance, so reads and writes don't interleave. save writes the value, then sends a local
 * TimeChanged broadcast carrying it; get falls back to a fresh untrusted phone time while nothing
 * is stored, and hasTime tells those two cases apart.
 */
package com.zaldalor.shipping.general.timeAndLocation.time;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;
import com.zaldalor.shipping.general.timeAndLocation.time.sources.PhoneTimeSource;

import org.slf4j.Logger;

/**
 * Implementation of {@link ArlTime} storage
 */
public class TimeStorage {
    private static final String TIME = ArlTime.class.getName();

    private static TimeStorage instance;

    private final Context context;
    private final Logger logger;

    private final Gson gson = Converters.registerDateTime(new GsonBuilder()).create();

    private TimeStorage(Context context) {
        this.context = context;
        this.logger = ArlTimeAndLocationLoggerProvider.get(TimeStorage.class);
    }

    public static synchronized TimeStorage getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton does not keep whichever activity or
            // service asked first.
            instance = new TimeStorage(context.getApplicationContext());
        }

        return instance;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public synchronized boolean hasTime() {
        return getPreferences().contains(TIME);
    }

    /**
     * @return the stored time, or the phone's (untrusted) time while none is stored.
     */
    public synchronized ArlTime get() {
        String json = getPreferences().getString(TIME, null);

        if (json == null) {
            return PhoneTimeSource.getInstance().call();
        }

        return gson.fromJson(json, ArlTime.class);
    }

    public synchronized void save(ArlTime time) {
        // The commit happens before the broadcast, so a receiver that calls get sees the new
        // value.
        getPreferences().edit().putString(TIME, gson.toJson(time)).commit();

        Intent intent = new Intent(TimeStorageEvents.TimeChanged.INTENT);
        intent.putExtra(TimeStorageEvents.TimeChanged.TIME, time);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        logger.debug("\tNew time saved: " + time);
    }

    /**
     * Sends no broadcast; afterwards get returns phone time again.
     */
    public synchronized void clear() {
        getPreferences().edit().remove(TIME).commit();
    }
}
