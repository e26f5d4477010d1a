/*
 * Robolectric tests of MainActivity across three paths. Without a token, it opens pairing,
 * finishes itself and starts its services only on the first launch. With a token and stored port
 * calls and milestones, taps make a port call current and open LogMilestoneActivity with cluster
 * and milestone ids. The sync menu item requests a manual sync and reacts to sync broadcasts. Each
 * test grants location permissions first; tests that need the main screen store a token through
 * pair() before building the activity.
 */
package arl.terminal.marinelogger.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.ListView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import arl.terminal.marinelogger.FlavorSettings;
import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.db.PortCallDBRepository;
import arl.terminal.marinelogger.db.MilestoneDBRepository;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneClusterDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneDTO;
import arl.terminal.marinelogger.domain.services.MilestoneService;
import arl.terminal.marinelogger.refactor.sync.BaseSync;
import arl.terminal.marinelogger.ui.view.logMilestone.LogMilestoneActivity;
import com.zaldalor.shipping.ui.controls.activities.pairing.ArlPairActivity;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application under test, refreshed for every test in grantLocation.
     */
    private Application app;

    @Before
    public void grantLocation() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so MainActivity never meets a missing location
        // permission here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Two builds in the same application: the first must route to pairing and start services, the
     * second must start none.
     */
    @Test
    public void withoutTokenStartsTheServicesOnceAndShowsPairing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Without a token, the first activity started is the pairing screen, and MainActivity
        // finishes itself.
        assertEquals(ArlPairActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Two services are pulled from the queue here; a third from the first launch would still
        // be queued and fail the null check after the second build.
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(app).getNextStartedService());

        // The second launch runs in the same application, in which the services were already
        // started.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void mainScreenMakesAPortCallCurrentAndOpensTheTappedMilestone() throws Exception {
        pair();
        // One port call and two milestones, both in cluster c-1, handed over in descending level
        // order.
        new PortCallDBRepository().refreshWith(Collections.singletonList(new PortCall("pc-1", "Call 1", "Aurora", null, null)));
        new MilestoneService(new MilestoneDBRepository()).syncWith(Arrays.asList(
                milestone("m-2", "All fast", 2), milestone("m-1", "Arrived", 1)));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a token stored, setup starts no other screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        ListView portCalls = activity.findViewById(R.id.port_call_list);
        assertEquals(1, portCalls.getAdapter().getCount());
        // Passing a null view at position 0 fires the list's item click listener, which must make
        // pc-1 the application's current port call.
        portCalls.performItemClick(null, 0, 0);
        assertEquals("pc-1", MarineLoggerApplication.getInstance().getCurrentPortCall().getId());

        ExpandableListView clusters = activity.findViewById(R.id.cluster_list);
        // Both milestones share cluster c-1, so they form a single group.
        assertEquals(1, clusters.getExpandableListAdapter().getGroupCount());
        clusters.expandGroup(0);
        // In flat positions the expanded group's header is 0, so 1 is its first child; m-1 must be
        // found there although it was passed second to syncWith.
        clusters.performItemClick(null, 1, 0); // first child: the lowest level
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LogMilestoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c-1", next.getStringExtra(app.getString(R.string.milestone_cluster_id_extra)));
        assertEquals("m-1", next.getStringExtra(app.getString(R.string.milestone_id_extra)));
    }

    /**
     * Checks the menu item against each broadcast in turn: in progress, then error, then
     * unauthorized.
     */
    @Test
    public void syncItemRequestsAManualSyncAndFollowsTheBroadcasts() {
        pair();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper one second and runs what falls due before the options menu is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MenuItem sync = shadowOf(activity).getOptionsMenu().findItem(R.id.action_sync);

        shadowOf(activity).clickMenuItem(R.id.action_sync);
        // By this point an account of the configured type exists; index 0 would throw if the app
        // had created none.
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, app.getString(R.string.sync_authority));
        // ShadowContentResolver records requestSync calls per account and authority; exactly one
        // request must carry the manual sync flag set to true.
        assertEquals(1, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean(app.getString(R.string.manual_sync_flag_extra)));

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // Local broadcasts are delivered through the main looper, so each send is followed by
        // idle() before the item is checked.
        broadcasts.sendBroadcast(new Intent(FlavorSettings.getIntentSyncInProgress()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.sync_in_progress), sync.getTitle().toString());
        assertFalse(sync.isEnabled());

        // The message in BaseSync.EXTRA_MESSAGE must appear verbatim as the latest toast.
        broadcasts.sendBroadcast(new Intent(FlavorSettings.getIntentSyncError()).putExtra(BaseSync.EXTRA_MESSAGE, "Server down"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.sync_failed), sync.getTitle().toString());
        assertEquals("Server down", ShadowToast.getTextOfLatestToast());

        // An unauthorized broadcast sends the user back to pairing and finishes the main screen.
        broadcasts.sendBroadcast(new Intent(FlavorSettings.getIntentUnauthorized()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(ArlPairActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stores a token in the authentication service that the app component provides, which
     * MainActivity checks during setup.
     */
    private void pair() {
        MarineLoggerApplication.getInstance().getArlComponent().provideAuthenticationService().setToken("token-1");
    }

    /**
     * Every milestone built here lands in the same cluster, c-1, with no configuration fields and
     * the same colour.
     */
    private static MilestoneDTO milestone(String id, String name, int level) {
        MilestoneClusterDTO cluster = new MilestoneClusterDTO();
        cluster.id = "c-1";
        cluster.name = "Berth";
        cluster.configurationFields = Collections.emptyList();
        MilestoneDTO dto = new MilestoneDTO();
        dto.id = id;
        dto.name = name;
        dto.level = level;
        dto.colour = "#2E7D32";
        dto.clusters = Collections.singletonList(cluster);
        return dto;
    }
}
