/*
 * Runs as an Android service that keeps a stored time and runs a background task meant to raise
 * that time's trustworthiness. onCreate clears TimeStorage and publishes the static instance.
 * onStartCommand then reads options from the intent and may move the service to the foreground. It
 * either seeds storage from the phone clock, when storage has no time or the stored time is
 * overdue, or starts the elevating task directly. The task runs on its own HandlerThread, and
 * every restart replaces both thread and runnable; callers reach the service through getInstance
 * or the binder and read the time with get.
 */
package com.zaldalor.shipping.general.timeAndLocation.time;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;
import com.zaldalor.shipping.general.timeAndLocation.NotificationBuilder;
import com.zaldalor.shipping.general.timeAndLocation.time.sources.PhoneTimeSource;
import com.zaldalor.shipping.timeAndLocation.R;

import org.slf4j.Logger;

@SuppressWarnings({ "WeakerAccess", "unused" })
public final class ArlTimeProvider extends Service {
    // Set in onCreate and cleared in onDestroy, so it is null whenever no service object is alive.
    private static ArlTimeProvider instance;
    // Assigned only in create, so most log calls below check it for null first.
    private static Logger logger;
    public static final int FOREGROUND_SERVICE_ID = 101;
    public static final String CHANNEL_NAME = "Time provider service";
    public static final String CHANNEL_ID = "time_provider_id";
    private final IBinder binder = new ArlTimeProviderBinder();
    private ArlTimeProviderOptions options;
    private ArlTimeElevatingRunnableHandler elevatingRunnable;
    private Handler elevatingHandler;
    private HandlerThread elevatingHandlerThread;

    // Returns null, logging an error if a logger exists, when the service has not been created or
    // has been destroyed.
    public static synchronized ArlTimeProvider getInstance() {
        if (ArlTimeProvider.instance == null) {
            if(logger != null) {
                logger.error("Time provider is not started.");
            }
        }

        return ArlTimeProvider.instance;
    }

    public static ArlTimeProviderConfigurationFluentContext create(Context context) {
        logger = ArlTimeAndLocationLoggerProvider.get(ArlTimeProvider.class);
        return new ArlTimeProviderConfigurationFluentContext(context);
    }

    private TimeStorage getStorage() {
        return TimeStorage.getInstance(getApplicationContext());
    }

    @Override
    public synchronized void onCreate() {
        super.onCreate();

        // Storage is cleared on every creation, before the instance becomes visible through
        // getInstance.
        getStorage().clear();
        if(logger != null) {
            logger.info("onCreate: storage has been cleared");
        }

        ArlTimeProvider.instance = this;
        if(logger != null) {
            logger.debug("Created");
        }
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // Android can deliver a null intent when it restarts a sticky service; returning
        // START_NOT_STICKY keeps it from being restarted that way again, and the previous options
        // stay in place.
        if (intent == null) {
            if(logger != null) {
                logger.error("Intent was null, flags=" + flags + " bits=" + Integer.toBinaryString(flags));
            }
            return Service.START_NOT_STICKY;
        }

        // Options are rebuilt from every start intent, before either branch below passes them to
        // the elevating runnable.
        this.options = new ArlTimeProviderOptions(intent);

        if (this.options.doStartForeground()) {
            startForeground();
        }

        // decide whether to use the phone clock or the stored time
        if (getStorage().hasTime()) {
            // An overdue stored time is handled like a missing one and is replaced by the phone
            // time.
            if (getStorage().get().isOverdue()) {
                firstTimeInitialization();
            } else {
                startTrustworthinessElevationHandler();
            }
        } else {
            firstTimeInitialization();
        }

        // The base Service implementation returns a sticky result, which is why a later restart
        // can bring the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForeground() {
       // From Android Q on, the notification is started with the location foreground-service type.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                    ArlTimeProvider.FOREGROUND_SERVICE_ID,
                    NotificationBuilder.build(
                            this,
                            ArlTimeProvider.CHANNEL_NAME,
                            ArlTimeProvider.CHANNEL_ID,
                            R.drawable.arl_tal_time_status_bar
                    ),
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            );
        } else {
            startForeground(
                    ArlTimeProvider.FOREGROUND_SERVICE_ID,
                    NotificationBuilder.build(
                            this,
                            ArlTimeProvider.CHANNEL_NAME,
                            ArlTimeProvider.CHANNEL_ID,
                            R.drawable.arl_tal_time_status_bar
                    )
            );
        }
    }

    // The phone time is saved before elevation starts; if reading or saving throws, the error is
    // logged, no elevating task is started and storage keeps whatever it had.
    private void firstTimeInitialization() {
        try {
            ArlTime time = PhoneTimeSource.getInstance().call();
            if(logger != null) {
                logger.debug("Initialized by the following phone value: " + time.toString());
            }

            getStorage().save(time);
            startTrustworthinessElevationHandler();
        } catch (Exception e) {
            if(logger != null) {
                logger.error("Phone time initialization failed", e);
            }
        }
    }

    // Each call stops the previous runnable and quits its thread, then creates a fresh thread and
    // runnable.
    private void startTrustworthinessElevationHandler() {
        // The old thread is quit before the new one is made, so at most one elevating thread is
        // left running after each call.
        if (this.isHandlerInitialized()) {
            this.elevatingHandlerThread.quitSafely();
        }
        if (this.isRunnableInitialized()) {
            this.elevatingRunnable.stop();
        }
        elevatingHandlerThread = new HandlerThread(ArlTimeProvider.class.getName());
        // A daemon thread does not keep the process alive on its own.
        elevatingHandlerThread.setDaemon(true);
        elevatingHandlerThread.start();
        elevatingHandler = new Handler(this.elevatingHandlerThread.getLooper());
        // The runnable takes the options current at this moment, so options must be set before
        // this method runs.
        elevatingRunnable = new ArlTimeElevatingRunnableHandler(getApplicationContext(), this.options);
        elevatingHandler.post(elevatingRunnable);
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();

        // The instance is cleared first, so getInstance returns null while the thread and runnable
        // are being stopped.
        ArlTimeProvider.instance = null;

        if (this.isHandlerInitialized()) {
            this.elevatingHandlerThread.quitSafely();
        }

        if (this.isRunnableInitialized()) {
            this.elevatingRunnable.stop();
        }
    }

    @Override
    public synchronized IBinder onBind(Intent intent) {
        return this.binder;
    }

    // Reads storage on each call; nothing is cached in the service.
    public synchronized ArlTime get() {
        return getStorage().get();
    }

    // True unless both thread and runnable exist; neither is reset to null, so after the first
    // start this stays false even past onDestroy.
    private boolean isNotStarted() {
        return !(this.isHandlerInitialized() && this.isRunnableInitialized());
    }

    private boolean isHandlerInitialized() {
        return this.elevatingHandlerThread != null;
    }

    private boolean isRunnableInitialized() {
        return this.elevatingRunnable != null;
    }

    // Not synchronized, unlike the setter; it can be null before the first onStartCommand with a
    // non-null intent.
    public ArlTimeProviderOptions getOptions() {
        return this.options;
    }

    public synchronized void setOptions(ArlTimeProviderOptions options) {
        // The argument must be non-null, because equals is called on it; options equal to the
        // current ones change nothing.
        if (options.equals(this.options)) {
            return;
        }

        // Before any start the options are only stored, and the next onStartCommand replaces them
        // with the intent's options.
        if (isNotStarted()) {
            this.options = options;
            return;
        }

        logger.info("Options has been changed. Stopping current time elevating procedure...");
        // The old runnable is stopped here; its HandlerThread is quit when the new one starts.
        this.elevatingRunnable.stop();
        this.options = options;
        logger.info("Restart elevating handler with new options");
        startTrustworthinessElevationHandler();
    }

    // Lets bound clients reach this same service object, not a copy.
    public class ArlTimeProviderBinder extends Binder {
        public ArlTimeProvider getService() {
            return ArlTimeProvider.this;
        }
    }
}
