package com.zaldalor.shipping.general.timeAndLocation.location;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;
import com.zaldalor.shipping.general.timeAndLocation.NotificationBuilder;
import com.zaldalor.shipping.timeAndLocation.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;

/**
 * This is {@link android.app.Service} to provide location under the hood when it's needed.
 *
 */
public final class ArlLocationProvider extends Service {

    /**
     * Request code handed to the Play Services error dialog; handleActivityResult matches on it,
     * so both must stay equal.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Static and set only by create(), so it stays null until create() runs; code reached before
     * that checks it for null first.
     */
    private static Logger logger;

    public static final String CHANNEL_NAME = "Location provider service";
    public static final String CHANNEL_ID = "location_provider_id";
    public static final int FOREGROUND_SERVICE_ID = 100;

    /**
     * This thread is never started; onCreate replaces it before use.
     */
    private HandlerThread updateHandlerThread = new HandlerThread(ArlLocationProvider.class.getName());

    private Handler updateHandler;
    private ArlLocationProviderOptions options;

    private ScheduledUpdateRunnableHandler updateRunnable;

    private static ArlLocationProvider instance;


    /**
     * Current instance of {@link ArlLocationProvider}
     *
     * @return current instance of the class.
     */
    public synchronized static ArlLocationProvider getInstance() {
        // A null return is expected before onCreate or after onDestroy, and callers must handle
        // it; the log entry is only a hint.
        if (instance == null) {
            if (logger != null) {
                logger.error("Location provider is not started.");
            }
        }

        return instance;
    }

    /**
     * Builder object to create and initialize a service using Fluent API.
     *
     * @param context used for getting ability to start service.
     * @return {@link ArlLocationProviderConfigurationFluentContext} to continue the creation.
     */
    public static ArlLocationProviderConfigurationFluentContext create(Context context) {
        // Must run before the service starts, because onCreate and later calls use logger without
        // a null check.
        logger = ArlTimeAndLocationLoggerProvider.get(ArlLocationProvider.class);

        return new ArlLocationProviderConfigurationFluentContext(context);
    }

    private LocationStorage getStorage() {
        return LocationStorage.getInstance(getApplicationContext());
    }

    @Override
    public synchronized void onCreate() {
        super.onCreate();

        // Published before the handler exists, so getInstance can return an instance whose handler
        // is still null during the rest of onCreate.
        instance = this;

        updateHandlerThread = new HandlerThread(ArlLocationProvider.class.getName());
        // As a daemon thread it does not keep the process alive on its own.
        updateHandlerThread.setDaemon(true);
        updateHandlerThread.start();
        updateHandler = new Handler(updateHandlerThread.getLooper());

        logger.debug("Created");
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service without a pending start;
        // with no options there is nothing to run, so it stops here and does not ask for a
        // restart.
        if (null == intent) {
            if (logger != null) {
                logger.error("Intent was null, flags=" + flags + " bits=" + Integer.toBinaryString(flags));
            }

            return START_NOT_STICKY;
        }

        // Every start command replaces the options and posts a new update runnable in place of
        // the previous one.
        if (!isNotStarted()) {
            updateRunnable.stop();
        }
        options = new ArlLocationProviderOptions(intent);

        if (options.doStartForeground()) {
            startForeground();
        }

        runLocationUpdateRunnable();

        return START_NOT_STICKY;
    }

    private void startForeground() {
        // From Android Q a foreground service that uses location must declare the location type;
        // older versions only accept the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.startForeground(
                    FOREGROUND_SERVICE_ID,
                    NotificationBuilder.build(this, CHANNEL_NAME, CHANNEL_ID, R.drawable.arl_tal_location_status_bar),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            );
        }
        else {
            this.startForeground(
                    FOREGROUND_SERVICE_ID,
                    NotificationBuilder.build(this, CHANNEL_NAME, CHANNEL_ID, R.drawable.arl_tal_location_status_bar)
            );
        }
    }

    private void runLocationUpdateRunnable() {
        // Each runnable gets the current options object; later option changes reach it only
        // through setOptions, which stops it and posts a new one.
        updateRunnable = new ScheduledUpdateRunnableHandler(getApplicationContext(), options, updateHandler);
        updateHandler.post(updateRunnable);
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();

        instance = null;

        // quitSafely lets messages already due finish; the runnable is stopped afterwards, so a
        // run already in progress can still complete.
        updateHandlerThread.quitSafely();

        // updateRunnable is null if no start command with an intent ever arrived.
        if (!isNotStarted()) {
            updateRunnable.stop();
        }
    }

    @Nullable
    @Override
    public synchronized IBinder onBind(Intent intent) {
        //Binding is not supported
        return null;
    }

    /**
     * Allows to get stored or default {@link ArlLocation} which represents stored location
     * or undefined value if no location has been stored yet.
     */
    public synchronized ArlLocation get() {
        return getStorage().getOrDefault();
    }

    /**
     * Allows to get current options of {@link ArlLocationProvider}
     * @return options of the service
     */
    public ArlLocationProviderOptions getOptions() {
        return options;
    }

    /**
     * Allows to replace options in run-time.
     *
     * Does not react if passed options are equal to the current ones.
     *
     * In case if options are different it restarts update cycle if it is in progress.
     *
     * @param newOptions - {@link ArlLocationProviderOptions} to apply
     */
    public synchronized void setOptions(ArlLocationProviderOptions newOptions) {
        // Equality uses the equals method of the options; a null argument throws here.
        if (newOptions.equals(this.options)) {
            return;
        }

        // Before the first start only the stored options change; the next onStartCommand replaces
        // them with the ones from its intent.
        if (isNotStarted()) {
            this.options = newOptions;

            return;
        }

        logger.info("Options has been changed. Stopping current location update cycle...");

        // The old cycle is stopped before the options are swapped, so the old runnable never sees
        // the new options.
        updateRunnable.stop();
        this.options = newOptions;

        logger.info("Restart update handler with new options");

        runLocationUpdateRunnable();

        // The broadcast is sent only on a real restart, not when the service has not started yet.
        broadcastOptionsChanged(options);
    }

    private void broadcastOptionsChanged(ArlLocationProviderOptions newOptions) {
        // The intent carries only the action; receivers read the new options through
        // getInstance().getOptions().
        Intent intent = new Intent(Events.OptionsChanged.INTENT);

        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .sendBroadcast(intent);
    }

    private boolean isNotStarted() {
        return updateRunnable == null;
    }

    public static class StartupChecks {
        private static final int REQUEST_CHECK_SETTINGS = 1;

        /**
         * Created once per process and never reset; after it reaches zero it stays open and later
         * checks do not block on it again.
         */
        private static CountDownLatch checksCompletedLatch = new CountDownLatch(1);

        static LocationRequest locationRequest = LocationRequest.create();
        static LocationSettingsRequest locationSettingsRequest;

        private static ICheckListener listener;

        static {
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Interval 0 is used only to describe high-accuracy needs for the settings check; this
            // request is never used for real updates.
            locationRequest.setInterval(0);
            locationRequest.setFastestInterval(0);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

            builder.addLocationRequest(locationRequest);

            // Asks the system to show the settings dialog even if the user turned it down before.
            builder.setAlwaysShow(true);

            locationSettingsRequest = builder.build();
        }

        static CountDownLatch getChecksCompletedLatch() {
            return checksCompletedLatch;
        }

        /**
         * Shortcut check which triggers all startup checks for service
         * @param activity - context to use as request getter
         * @param listener - listener of successful checks
         */
        public static void checkAll(final Activity activity, ICheckListener listener) {
            // Static field: the last caller's listener replaces earlier ones and is kept alive
            // after the activity ends.
            StartupChecks.listener = listener;

            SettingsClient client = LocationServices.getSettingsClient(activity);

            client.checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            isGooglePlayServicesAreAvailable(activity);
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The cast assumes the settings task always fails with an
                            // ApiException.
                            int statusCode = ((ApiException) e).getStatusCode();

                            // Other status codes are ignored, so the checks never complete and the
                            // listener is never called.
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                                    logger.info("Location settings are not satisfied. Attempting to upgrade location settings ");
                                    try {
                                        // Show the dialog by calling startResolutionForResult(), and check the
                                        // result in onActivityResult().
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // The result comes back to the activity with
                                        // REQUEST_CHECK_SETTINGS, for handleActivityResult.
                                        rae.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException sie) {
                                        logger.info("PendingIntent unable to execute request.");
                                    }
                                    break;

                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // Location settings are inadequate, and cannot be fixed here. Dialog not created.
                                    logger.error("Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                                    break;
                            }
                        }
                    });
        }

        /**
         * Checks that compatible version of the Google Play Services library is present.
         * @param activity current activity context
         * @return `true` if Google Play Services is available
         */
        public static boolean isGooglePlayServicesAreAvailable(final Activity activity) {
            return isGooglePlayServicesAreAvailableImpl(activity, new IOnUserResolvableErrorHandler() {
                @Override
                public void on(GoogleApiAvailability googleAPI, int result) {
                    Dialog dialog = googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the Play Services dialog closes the calling activity.
                            activity.finish();
                        }
                    });

                    dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Returning false leaves key handling, including Back, to the dialog's
                            // default behaviour.
                            return false;
                        }
                    });

                    dialog.show();
                }
            });
        }

        private interface IOnUserResolvableErrorHandler {
            void on(GoogleApiAvailability googleAPI, int result);
        }

        public interface IOnGooglePlayServicesStateChanged {
            void onEnabled();
        }

        public static void handleActivityResult(int requestCode, int resultCode, Intent data, IOnGooglePlayServicesStateChanged onGooglePlayServicesStateChanged) {
            switch (requestCode) {
                // The listener is called for any result code; completion is signalled only on
                // RESULT_OK.
                case REQUEST_CHECK_SETTINGS:
                case PLAY_SERVICES_RESOLUTION_REQUEST:
                    onGooglePlayServicesStateChanged.onEnabled();

                    if (Activity.RESULT_OK == resultCode) {
                        setCheckCompleted();
                    }

                    break;
            }
        }

        private static void setCheckCompleted() {
            checksCompletedLatch.countDown();

            // listener is only set by checkAll; the other entry points may complete without one.
            if (listener != null) {
                listener.onSuccessCheck();
            }
        }

        /**
         * Checks that compatible version of the Google Play Services library is present.
         * @param context current context
         * @param onUserResolvableErrorHandler the callback which handles an error, which can be solved by user.
         * @return `true` if Google Play Services is available
         */
        private static boolean isGooglePlayServicesAreAvailableImpl(Context context, IOnUserResolvableErrorHandler onUserResolvableErrorHandler) {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

            int result =  googleAPI.isGooglePlayServicesAvailable(context);

            // Errors the user cannot resolve just return false with no dialog and no completion.
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    if (onUserResolvableErrorHandler != null) {
                        onUserResolvableErrorHandler.on(googleAPI, result);
                    }
                }

                return false;
            }

            // A success counts down the latch and notifies the listener every time, so repeated
            // checks call the listener repeatedly.
            setCheckCompleted();

            return true;
        }

        /**
         * Checks Google Play Services availability without showing an error dialog.
         *
         * @param context           current application context
         * @return `true` if Google Play Services is available
         */
        public static boolean isGooglePlayServicesAreAvailableInternal(Context context) {
            return isGooglePlayServicesAreAvailableImpl(context, null);
        }

        /**
         * Checks Google Play Services availability without showing an error dialog.
         * @param context current context
         * @return result of isGooglePlayServicesAreAvailableImpl
         */
        public static boolean isGooglePlayServicesAreAvailableWorkaround(Context context) {
            return isGooglePlayServicesAreAvailableImpl(context, null);
        }

        public interface ICheckListener {
            void onSuccessCheck();
        }
    }


    public static class Events {
        public static class OptionsChanged {
            public static final String INTENT = OptionsChanged.class.getName() + ".INTENT";
        }
    }
}
