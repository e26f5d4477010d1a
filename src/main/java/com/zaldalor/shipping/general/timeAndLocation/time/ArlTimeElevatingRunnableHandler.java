/*
 * Fetches the current UTC time from the configured time server and saves it in TimeStorage as a
 * trusted ArlTime, whose save also broadcasts the change. run makes a blocking OkHttp call, so it
 * has to run on a background looper thread. Any failure, whether a network error, a non-2xx status
 * or an unparsable body, reposts the same runnable on that thread's looper after one minute; a
 * success posts nothing further. stop sets a volatile flag that run checks before and after the
 * request, and drops a queued retry.
 */
package com.zaldalor.shipping.general.timeAndLocation.time;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;
import com.zaldalor.shipping.general.timeAndLocation.Trustworthiness;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the time server of the options for the current UTC time and stores it as a trusted
 * {@link ArlTime}. Runs on the looper it is posted to (a background thread of
 * {@link ArlTimeProvider}) and posts itself again after a failure.
 */
class ArlTimeElevatingRunnableHandler implements Runnable {
    /**
     * One minute between failed attempts; retries repeat without limit until a request succeeds or
     * stop is called.
     */
    private static final long RETRY_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(1);

    private final Context context;
    private final ArlTimeProviderOptions options;
    private final Logger logger = ArlTimeAndLocationLoggerProvider.get(ArlTimeElevatingRunnableHandler.class);
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private volatile boolean stopped;
    private volatile Handler handler;

    ArlTimeElevatingRunnableHandler(Context context, ArlTimeProviderOptions options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }

        try {
            DateTime serverTime = requestServerTime();
            // The request can take up to the 10-second timeouts, so stop may have been called
            // meanwhile; the result is then dropped instead of saved.
            if (stopped) {
                return;
            }

            TimeStorage.getInstance(context).save(new ArlTime(serverTime, Trustworthiness.TRUSTED));
            logger.info("Time elevated to trusted by " + options.getTimeServerUrl());
        } catch (Exception e) {
            logger.warn("Time server request failed, retry in " + RETRY_DELAY_MILLIS + " ms: " + e);

            // Created once, from the looper of the thread running run, so every retry lands on
            // that same thread; the field is volatile so stop sees it from another thread.
            if (handler == null) {
                handler = new Handler(Looper.myLooper());
            }
            handler.postDelayed(this, RETRY_DELAY_MILLIS);
        }
    }

    private DateTime requestServerTime() throws Exception {
        Request request = new Request.Builder().url(options.getTimeServerUrl()).get().build();

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("HTTP " + response.code());
            }

            return parse(response.body().string());
        }
    }

    // The server answers {"utc":"<ISO-8601>"}; a bare ISO-8601 string (quoted or not) is accepted too.
    static DateTime parse(String body) {
        String value = body.trim();
        if (value.startsWith("{") || value.startsWith("\"")) {
            JsonElement json = JsonParser.parseString(value);
            value = json.isJsonObject() ? json.getAsJsonObject().get("utc").getAsString() : json.getAsString();
        }

        return DateTime.parse(value).withZone(DateTimeZone.getDefault());
    }

    void stop() {
        stopped = true;

        if (handler != null) {
            handler.removeCallbacks(this);
        }
    }
}
