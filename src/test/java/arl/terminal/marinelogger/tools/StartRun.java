/*
 * Runs the app once under Robolectric as a scripted launch. The server stub is started before the
 * test, and its root is published in the marinelogger.server property. MainActivity is then built,
 * and up to five rounds drain the service and activity starts that Robolectric only records. The
 * last activity reached is printed to stdout with its title, its visible texts and the path of a
 * PNG of its decor view, on lines prefixed SERVER, SERVICE, SCREEN and SCREENSHOT.
 */
package arl.terminal.marinelogger.tools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import arl.terminal.marinelogger.ui.view.MainActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.ServerStub;

/**
 * The start command's run (not matched by surefire's includes): the app's own Application and launcher
 * under Robolectric, pointed at the server stand-in on 127.0.0.1. It does only the host's part that
 * Robolectric lacks: it starts the services the app asked for and opens the activities the app started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    private static ServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Integer.getInteger yields 0 when server.port is unset or not a number, and that 0 is
        // passed on to ServerStub.start.
        server = ServerStub.start(Integer.getInteger("server.port", 0));
        // Set at class level, so the property exists before start() builds any activity.
        System.setProperty("marinelogger.server", server.root());
        System.out.println("SERVER " + server.root());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the first activity is built, so MainActivity's setup already sees
        // location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five rounds bound a chain of activities that keep starting further ones.
        for (int step = 0; step < 5; step++) {
            // Runs pending main-thread work so that any service or activity starts it queues are
            // recorded before they are polled.
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            // Drains every recorded service start. Each intent must name its component class; the
            // service gets onCreate and then onStartCommand with flags 0 and startId 1.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                System.out.println("SERVICE " + cls.getSimpleName());
            }
            // Only starts made by the current activity are followed; the loop stops when it starts
            // none, or starts one by an intent without a component.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The new activity replaces the current one, so the screen printed below is the last
            // one reached.
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        // Lets work posted during the last setup finish before titles and texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        List<String> texts = new ArrayList<>();
        Screens.collectTexts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // Drawing into the bitmap relies on the NATIVE graphics mode set on the class.
        File png = Screens.writePng(activity.getWindow().getDecorView(), "start.png");
        System.out.println("SCREENSHOT " + png.getAbsolutePath());
    }
}
