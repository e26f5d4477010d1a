/*
 * Keeps one ArlLocation as Gson JSON in the default shared preferences and announces each stored
 * change with a local broadcast. One process-wide instance is built lazily; building it compares a
 * stored schema hash of ArlLocation with the current one and drops the stored location when they
 * differ or no hash exists yet. save writes and broadcasts, getOrDefault reads with a fallback to
 * ArlLocation.undefined(), and clear removes both keys without broadcasting.
 */
package com.zaldalor.shipping.general.timeAndLocation.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;
import com.zaldalor.shipping.general.tools.reflection.TypeSchemaHashCalculator;
import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.slf4j.Logger;

/**
 * Implementation of {@link ArlLocation} storage
 *
 */
public class LocationStorage {
    private static final String LOCATION = "location";
    private static final String SCHEMA = ArlLocation.class.getName() + ".schema_hash";

    private static LocationStorage instance;

    private final Context context;
    private final Logger logger;

    /**
     * Joda DateTime and Duration converters are registered so ArlLocation fields of those types
     * round-trip through JSON.
     */
    private final Gson gson = Converters.registerDateTime(
        Converters.registerDuration(
            new GsonBuilder()
        )
    ).create();

    private LocationStorage(Context context) {
        this.context = context;
        this.logger = ArlTimeAndLocationLoggerProvider.get(LocationStorage.class);

        resetStorageIfSchemaChanged();
    }

    public static synchronized LocationStorage getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops this long-lived instance from holding on to a
            // shorter-lived context such as an activity.
            instance = new LocationStorage(context.getApplicationContext());
        }

        return instance;
    }

    private void resetStorageIfSchemaChanged() {
        SharedPreferences.Editor editor = getPreferences().edit();

        String oldHash = getPreferences().getString(SCHEMA, null);
        String currentHash = TypeSchemaHashCalculator.calculate(ArlLocation.class);

        // With no stored hash the location is still wiped and broadcast as undefined, but only a
        // real schema change is logged.
        boolean isFirstCall = oldHash == null;

        if (!isFirstCall && currentHash.equals(oldHash)) {
            return;
        }

        editor.remove(LOCATION);
        editor.putString(SCHEMA, currentHash);
        // commit writes synchronously, so broadcast receivers that read storage right away already
        // see the new state.
        editor.commit();

        broadcastStoredLocationChanged(ArlLocation.undefined());

        if (!isFirstCall) {
            logger.info("Schema of " + "ArlLocation" + " has been changed. Current location value was deleted");
        }
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    synchronized void save(ArlLocation location) {
        SharedPreferences.Editor editor = getPreferences().edit();

        // The whole location is stored as one JSON string, so each save replaces the previous
        // value.
        editor.putString(LOCATION, gson.toJson(location));
        editor.commit();

        broadcastStoredLocationChanged(location);

        logger.debug("\tNew location saved: " + location);
    }

    private void broadcastStoredLocationChanged(ArlLocation location) {
        Intent intent = new Intent(
            LocationStorageEvents.LocationChanged.INTENT
        );

        intent.putExtra(
            LocationStorageEvents.LocationChanged.LOCATION,
            location
        );

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public synchronized ArlLocation getOrDefault() {
        String json = getPreferences().getString(LOCATION, null);

        if (json == null) {
            return ArlLocation.undefined();
        }

        return gson.fromJson(json, ArlLocation.class);
    }

    void clear() {
        SharedPreferences.Editor editor = getPreferences().edit();

        editor.remove(LOCATION);
        // Dropping the hash too makes the next construction treat storage as a first call.
        editor.remove(SCHEMA);
        editor.commit();
    }
}
