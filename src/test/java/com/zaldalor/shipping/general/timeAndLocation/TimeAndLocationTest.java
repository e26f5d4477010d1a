/*
 * Robolectric tests for the time and location providers, the storages they write to, and the
 * toolbar icon that follows their broadcasts. setUp clears the static singletons so each test
 * starts from empty storage. A provider is started through its builder's start(), which queues a
 * service intent. runNextStartedService then builds that service from the intent, runs create and
 * startCommand, and keeps the controller so tearDown can destroy it. Because providers work on
 * their own threads, tests poll with waitFor. A local HTTP server stands in for the time server,
 * and shadow location fixes stand in for GPS.
 */
package com.zaldalor.shipping.general.timeAndLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.ui.view.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.zaldalor.shipping.general.timeAndLocation.location.ArlLocation;
import com.zaldalor.shipping.general.timeAndLocation.location.ArlLocationProvider;
import com.zaldalor.shipping.general.timeAndLocation.location.LocationStorage;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTime;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;
import com.zaldalor.shipping.general.timeAndLocation.time.TimeStorage;
import com.zaldalor.shipping.general.timeAndLocation.time.TimeStorageEvents;
import com.zaldalor.shipping.general.timeAndLocation.ui.TimeAndLocationToolbarIcon;
import com.zaldalor.shipping.timeAndLocation.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimeAndLocationTest {
    /**
     * The fixed instant the local time server returns. The provider's time is compared against it
     * after trust is gained.
     */
    private static final DateTime SERVER_TIME = new DateTime(2030, 1, 2, 3, 4, 5, DateTimeZone.UTC);

    private Application app;
    /**
     * Every service a test starts, destroyed in tearDown so its threads do not run into later
     * tests.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The storages and LocalBroadcastManager are process singletons: drop the previous test's ones.
        resetSingleton(TimeStorage.class, "instance");
        resetSingleton(LocationStorage.class, "instance");
        resetSingleton(LocalBroadcastManager.class, "mInstance");
        // The location provider needs fine location permission to ask for fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        // The real-animation switch is static in Robolectric, so it is turned off again after the
        // test that set it.
        ShadowView.setUseRealViewAnimations(false);
        // The logger keeps its file in a static field set by initialize(), so it is cleared for
        // the next test.
        resetSingleton(ArlTimeAndLocationLoggerProvider.class, "logFile");
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void phoneTimeIsStoredUntrustedThenTheTimeServerMakesItTrusted() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() when the
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/mobile/time/", exchange -> {
            // The body is JSON with a single "utc" field holding the instant's ISO text from
            // DateTime.toString().
            byte[] body = ("{\"utc\":\"" + SERVER_TIME + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The receiver is registered before the provider starts, so the first broadcast, with
        // phone time, is also recorded.
        List<Trustworthiness> broadcasts = recordTimeBroadcasts();
        File logFolder = new File(app.getFilesDir(), "ARL/.system");
        ArlTimeAndLocationLoggerProvider.initialize(logFolder.getPath());

        ArlTimeProvider provider = startTimeProvider("http://127.0.0.1:" + server.getAddress().getPort() + "/api/mobile/time/");
        waitFor(() -> broadcasts.contains(Trustworthiness.TRUSTED));

        // The phone time is broadcast first as UNTRUSTED, and the last broadcast is the server
        // time as TRUSTED.
        assertEquals(Trustworthiness.UNTRUSTED, broadcasts.get(0));
        assertEquals(Trustworthiness.TRUSTED, broadcasts.get(broadcasts.size() - 1));
        // The provider is expected to run in the foreground and post a notification.
        assertNotNull(shadowOf(provider).getLastForegroundNotification());

        ArlTime time = provider.get();
        assertTrue(time.getTime().isEqual(SERVER_TIME));
        // Advancing the shadow clock by 5 seconds moves the returned time by 5 seconds. The stored
        // time therefore keeps running from the server sample instead of staying fixed.
        ShadowSystemClock.advanceBy(5, TimeUnit.SECONDS);
        assertTrue(time.getTime().isEqual(SERVER_TIME.plusSeconds(5)));
        assertTrue(!time.isOverdue());

        // The logger writes to timeAndLocation.log in the folder passed to initialize().
        String log = new String(Files.readAllBytes(new File(logFolder, "timeAndLocation.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("Time elevated to trusted"));
    }

    @Test
    public void unreachableTimeServerLeavesThePhoneTime() throws Exception {
        ArlTimeProvider provider = startTimeProvider(closedTimeServerUrl());
        // Gives the provider's thread time to try the closed port before the check.
        Thread.sleep(500);

        assertEquals(Trustworthiness.UNTRUSTED, provider.get().getTrustworthiness());
    }

    @Test
    public void secondStartReplacesTheElevatingThread() throws Exception {
        // Threads that already exist are taken away below, so only the one this start creates is
        // counted.
        Set<Thread> before = timeThreads();
        ArlTimeProvider provider = startTimeProvider(closedTimeServerUrl());
        Set<Thread> first = timeThreads();
        first.removeAll(before);
        assertEquals(1, first.size());

        // A second start queues a new service intent. Handing it to the running provider with
        // start id 2 must end the first elevating thread.
        ArlTimeProvider.create(app).timeServerUrl(closedTimeServerUrl()).start();
        provider.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        waitFor(() -> !first.iterator().next().isAlive());
    }

    private static Set<Thread> timeThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals(ArlTimeProvider.class.getName())) threads.add(thread);
        return threads;
    }

    @Test
    public void trustedAndUntrustedFixesAreStoredAndExpire() throws Exception {
        long now = System.currentTimeMillis();
        // The fix has an accuracy of 10, inside the bound of 25 set in startLocationProvider, and
        // is 100 minutes old. With a 2-hour expiry it is trusted with 20 minutes left.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(10, now - TimeUnit.MINUTES.toMillis(100)));

        ArlLocationProvider provider = startLocationProvider();
        waitFor(() -> !provider.get().isUndefined());

        ArlLocation trusted = provider.get();
        assertEquals(Trustworthiness.TRUSTED, trusted.getTrustworthiness());
        // With the 120-minute expiry and a 100-minute-old fix, at most 20 minutes remain, a little
        // less by the time this runs.
        long left = trusted.getExpireMillis(provider.getOptions().getExpirationTime());
        assertTrue(left > 0 && left <= TimeUnit.MINUTES.toMillis(20));

        // A second start runs its update cycle in place of the first: one pending fix request.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(10, now - TimeUnit.MINUTES.toMillis(95)));
        ArlLocationProvider.create(app).start();
        provider.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        waitFor(() -> provider.get().getExpireMillis(provider.getOptions().getExpirationTime()) > TimeUnit.MINUTES.toMillis(20));
        // Only one GPS request is pending, so the replaced cycle left no request behind.
        assertEquals(1, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // A newer fix outside the accuracy bound arrives on the pending single update.
        shadowOf(locationManager()).simulateLocation(fix(60, now - TimeUnit.MINUTES.toMillis(90)));
        waitFor(() -> provider.get().getTrustworthiness() == Trustworthiness.UNTRUSTED);

        ArlLocation untrusted = provider.get();
        // The expiry is measured against the duration passed in. With 2 hours, 30 minutes are
        // left; with 1 hour, it ended 30 minutes ago.
        assertTrue(untrusted.getExpireMillis(Duration.standardHours(2)) > 0);
        assertTrue(untrusted.getExpireMillis(Duration.standardHours(1)) <= 0);
    }

    @Test
    public void toolbarIconAttachedAgainFollowsTheBroadcasts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeAndLocationToolbarIcon icon = new TimeAndLocationToolbarIcon(activity);
        // The icon is attached, detached and attached again. The broadcast below checks that it
        // still listens after being attached a second time.
        activity.setContentView(icon);
        ((android.view.ViewGroup) icon.getParent()).removeView(icon);
        activity.setContentView(icon);

        TimeStorage.getInstance(app).save(new ArlTime(DateTime.now(), Trustworthiness.TRUSTED));
        // The storage's broadcast is delivered on the main looper, which is drained here before
        // the drawable is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.arl_tal_time_toolbar_icon_trusted, drawableId(icon.findViewById(R.id.arl_tal_time_toolbar_icon_image)));
    }

    @Test
    public void mainScreenToolbarIconFollowsTheBroadcasts() throws Exception {
        // Keep the countdown for this test to play, instead of Robolectric running it through at once.
        ShadowView.setUseRealViewAnimations(true);
        MarineLoggerApplication.getInstance().getArlComponent().provideAuthenticationService().setToken("token-1");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View icon = shadowOf(activity).getOptionsMenu().findItem(arl.terminal.marinelogger.R.id.action_time_and_location).getActionView();
        assertTrue(icon instanceof TimeAndLocationToolbarIcon);
        ImageView timeImage = icon.findViewById(R.id.arl_tal_time_toolbar_icon_image);
        ImageView locationImage = icon.findViewById(R.id.arl_tal_location_toolbar_icon_image);
        ProgressBar progressBar = icon.findViewById(R.id.arl_tal_location_toolbar_icon_progressbar);

        // Before any provider result arrives, the icon shows untrusted time and an undefined
        // location.
        assertEquals(R.drawable.arl_tal_time_toolbar_icon_untrusted, drawableId(timeImage));
        assertEquals(R.drawable.arl_tal_location_toolbar_icon_undefined, drawableId(locationImage));

        TimeStorage.getInstance(app).save(new ArlTime(DateTime.now(), Trustworthiness.TRUSTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.arl_tal_time_toolbar_icon_trusted, drawableId(timeImage));

        // A trusted fix 30 minutes into its 2-hour life: the countdown starts at 25 %.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(10, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30)));
        shadowOf(app).getNextStartedService(); // the main screen started the time provider, then the location provider
        runNextStartedService(ArlLocationProvider.class);
        // The countdown animation is put on the progress bar only once the location provider has
        // stored the fix.
        waitFor(() -> progressBar.getAnimation() != null);

        // Play the countdown as the drawing pass would: its first frame, then its last.
        Animation countdown = progressBar.getAnimation();
        Transformation transformation = new Transformation();
        // The animation has no start time yet, so this first call sets it to 1000, and the call
        // below at 1000 plus its duration is its last frame.
        countdown.getTransformation(1000, transformation);
        assertEquals(R.drawable.arl_tal_location_toolbar_icon_trusted, drawableId(locationImage));
        // A delta of 1 allows for rounding of the progress value.
        assertEquals(25, progressBar.getProgress(), 1);
        countdown.getTransformation(1000 + countdown.getDuration(), transformation);
        // At the end of the countdown, the location icon turns untrusted and the progress reaches
        // 0.
        assertEquals(R.drawable.arl_tal_location_toolbar_icon_untrusted, drawableId(locationImage));
        assertEquals(0, progressBar.getProgress());
    }

    private static String closedTimeServerUrl() throws Exception {
        // Binds a free loopback port and closes it when the try ends. The returned URL then points
        // at a port where nothing is listening.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/mobile/time/";
        }
    }

    private ArlTimeProvider startTimeProvider(String url) {
        ArlTimeProvider.create(app).timeServerUrl(url).start();
        return runNextStartedService(ArlTimeProvider.class);
    }

    private ArlLocationProvider startLocationProvider() {
        // Accuracy bound 25, find interval 5 minutes and expiry 2 hours: the location test's
        // numbers are worked out from these values.
        ArlLocationProvider.create(app)
                .trustworthyAccuracyBound(25)
                .locationFindInterval(Duration.standardMinutes(5))
                .expirationTime(Duration.standardHours(2))
                .start();
        return runNextStartedService(ArlLocationProvider.class);
    }

    private <T extends Service> T runNextStartedService(Class<T> type) {
        // startCommand(0, 1) passes flags 0 and start id 1. The later restarts in the tests use
        // start id 2.
        ServiceController<T> controller = Robolectric.buildService(type, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    private LocationManager locationManager() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are switched on each time, so the shadow manager records
        // requests and delivers fixes.
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /**
     * A GPS fix at fixed coordinates. Only the accuracy and the time in milliseconds change
     * between tests.
     */
    private static Location fix(float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.9);
        location.setLongitude(4.4);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    private List<Trustworthiness> recordTimeBroadcasts() {
        List<Trustworthiness> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each time broadcast carries the new ArlTime, and only its trustworthiness is
                // recorded, in arrival order.
                received.add(((ArlTime) intent.getSerializableExtra(TimeStorageEvents.TimeChanged.TIME)).getTrustworthiness());
            }
        }, new IntentFilter(TimeStorageEvents.TimeChanged.INTENT));
        return received;
    }

    private static int drawableId(ImageView image) {
        // Identifies the shown drawable by the resource id it was created from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    // The providers work on their own background threads; their broadcasts arrive on the main looper.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 milliseconds for up to 10 seconds. The main looper is drained on each
        // turn, so broadcasts are delivered before the condition is checked again.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("condition not reached in time", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private static void resetSingleton(Class<?> type, String field) throws Exception {
        // getDeclaredField finds only fields declared on the given class itself. Setting the
        // static field to null makes the next getInstance build a new instance.
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
