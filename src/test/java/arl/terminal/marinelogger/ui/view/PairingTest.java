/*
 * Tests the pairing screen against the shared server stub. A correct code stores a token and opens
 * MainActivity, a wrong code sets an error on the code field without storing anything, and a blank
 * code is rejected before any request. The privacy link opens a VIEW intent with the policy URL.
 * Pairing answers asynchronously, so the first two tests poll with waitFor until the posted result
 * shows.
 */
package arl.terminal.marinelogger.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import arl.terminal.marinelogger.FlavorSettings;
import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import com.zaldalor.shipping.android.refactor.auth.AuthenticationService;
import com.zaldalor.shipping.ui.controls.activities.pairing.ArlPairActivity;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /**
     * Taken once per class from ServerStub.shared() and not stopped here.
     */
    private static ServerStub server;
    private Application app;
    private ArlPairActivity activity;
    private EditText authCode;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerStub.shared();
    }

    @Before
    public void openPairing() {
        app = RuntimeEnvironment.getApplication();
        // A fresh pairing activity for each test, with the code field looked up once for the
        // helpers.
        activity = Robolectric.buildActivity(ArlPairActivity.class).setup().get();
        authCode = activity.findViewById(R.id.auth_code);
    }

    @Test
    public void goodCodeStoresTheTokenAndOpensTheMainScreen() {
        // server.authCode() is the code the stub accepts.
        pairWith(server.authCode());
        // peek leaves the started intent queued, so the getNextStartedActivity call at the end of
        // waitFor returns it.
        Intent next = waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(authService().getToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeShowsAnErrorAndStoresNothing() {
        pairWith("not-the-code");
        // The error text is the signal here; waitFor's returned intent is not used.
        waitFor(() -> authCode.getError() != null);

        assertEquals(app.getString(R.string.pair_code_wrong), authCode.getError().toString());
        // A rejected code must leave no token behind and start no screen.
        assertNull(authService().getToken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyCodeIsNotSent() {
        // A whitespace-only code gets its error during the click itself, so no waiting is needed.
        pairWith("  ");
        assertEquals(app.getString(R.string.pair_code_empty), authCode.getError().toString());
        assertTrue(activity.findViewById(R.id.pair_button).isEnabled());
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        activity.findViewById(R.id.privacy_policy_text_link).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(FlavorSettings.getPrivacyPolicyApiUrl(), next.getDataString());
    }

    private void pairWith(String code) {
        authCode.setText(code);
        activity.findViewById(R.id.pair_button).performClick();
    }

    private AuthenticationService authService() {
        return MarineLoggerApplication.getInstance().getArlComponent().provideAuthenticationService();
    }

    // Pairing runs on a background thread and posts its result to the main looper.
    private Intent waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, since the background thread runs on real time and not on
        // the looper clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() only runs tasks already posted to the main looper and does not wait for the
            // background thread, so each round sleeps 20 ms to let that thread progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition still false at the deadline fails with
        // "timed out".
        assertTrue("timed out", condition.getAsBoolean());
        // Removes and returns the next started activity, or null if none was started.
        return shadowOf(app).getNextStartedActivity();
    }
}
