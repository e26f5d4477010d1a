/*
 * Drives MarineLoggerSyncAdapter.onPerformSync directly with the extras of a manual, automatic or
 * before-logout sync against a shared ServerStub. Each test then checks both what the server
 * received and what the local services hold. setUp resets the server, starts the app's time
 * provider, builds a fresh adapter and records the sync broadcasts, and sync() runs one pass and
 * returns the broadcast actions in order. Most tests first pair and run a manual sync to download
 * settings, milestones, icons and port calls, then save logs and sync again.
 */
package arl.terminal.marinelogger.refactor.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import arl.terminal.marinelogger.FlavorSettings;
import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.data.MilestoneImageHelper;
import arl.terminal.marinelogger.db.LogPhotoDBRepository;
import arl.terminal.marinelogger.db.MilestoneDBRepository;
import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.db.PlannedMilestoneLogDBRepository;
import arl.terminal.marinelogger.db.PortCallDBRepository;
import arl.terminal.marinelogger.db.SettingsDBRepository;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.services.LogPhotoService;
import arl.terminal.marinelogger.domain.services.MilestoneLogService;
import arl.terminal.marinelogger.domain.services.MilestoneService;
import arl.terminal.marinelogger.domain.services.PlannedMilestoneLogService;
import arl.terminal.marinelogger.domain.services.PortCallService;
import arl.terminal.marinelogger.domain.services.SettingsService;

import com.google.gson.JsonPrimitive;
import com.zaldalor.shipping.android.refactor.auth.AuthenticationService;
import com.zaldalor.shipping.android.sync.SyncType;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ServerStub;

/** Sync as Android runs it (onPerformSync with the extras the app asks for) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarineLoggerSyncAdapterTest {
    /**
     * One server serves the whole class; its state is cleared in setUp so that tests do not see
     * each other's logs or settings.
     */
    private static ServerStub server;

    private MarineLoggerApplication app;
    private AuthenticationService auth;
    private MarineLoggerSyncAdapter adapter;
    private final List<Intent> broadcasts = new ArrayList<>();
    private final MilestoneLogService logs = new MilestoneLogService(new MilestoneLogDBRepository(), new LogPhotoDBRepository());
    private final SettingsService settings = new SettingsService(new SettingsDBRepository());
    private final PortCallService portCalls = new PortCallService(new PortCallDBRepository());

    @BeforeClass
    public static void startServer() throws Exception {
        // sets "marinelogger.server", which FlavorSettings reads once
        server = ServerStub.shared();
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // Fails early if the adapter would talk to a root other than this server's.
        assertEquals("FlavorSettings must point at the stand-in", server.root(), FlavorSettings.getServerApiPath());
        app = (MarineLoggerApplication) RuntimeEnvironment.getApplication();
        // the host's part: run the time provider the app starts
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.startServices();
        Intent service;
        // Robolectric only records started services, so the loop drains that queue and runs each
        // ArlTimeProvider intent itself; other started services are skipped.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(ArlTimeProvider.class.getName())) {
                Robolectric.buildService(ArlTimeProvider.class, service).create().startCommand(0, 1);
            }
        }
        auth = app.getArlComponent().provideAuthenticationService();
        adapter = new MarineLoggerSyncAdapter(app, true);
        // Listens for the five sync outcome actions; each broadcast is appended to broadcasts in
        // the order it arrives.
        IntentFilter filter = new IntentFilter();
        for (String action : Arrays.asList(FlavorSettings.getIntentSyncInProgress(), FlavorSettings.getIntentSyncSuccess(),
                FlavorSettings.getIntentSyncNotSynced(), FlavorSettings.getIntentSyncError(), FlavorSettings.getIntentUnauthorized())) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /**
     * flagExtra is a string resource id whose text becomes the key of a true boolean extra; 0
     * sends empty extras, as the automatic-sync test does.
     */
    private List<String> sync(int flagExtra) {
        Bundle extras = new Bundle();
        if (flagExtra != 0) {
            extras.putBoolean(app.getString(flagExtra), true);
        }
        // Cleared first so that the returned actions belong to this pass only.
        broadcasts.clear();
        adapter.onPerformSync(new Account("device", app.getString(R.string.account_type)), extras,
                app.getString(R.string.sync_authority), null, new SyncResult());
        // Local broadcasts are delivered through the main looper, so it is idled before the
        // actions are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private void pairAndSync() throws Exception {
        // Pairing with the server's auth code stores the token that every later sync needs.
        auth.pair(server.authCode());
        assertEquals(Arrays.asList(FlavorSettings.getIntentSyncInProgress(), FlavorSettings.getIntentSyncSuccess()),
                sync(R.string.manual_sync_flag_extra));
    }

    /**
     * Saves a log for port call pc-101 stamped with the current time, so it is among the
     * not-synced logs until a sync sends it.
     */
    private MilestoneLog saveLog(String milestoneId, String clusterId) {
        MilestoneLog log = new MilestoneLog();
        log.setMilestoneId(milestoneId);
        log.setMilestoneClusterId(clusterId);
        log.setPortCallId("pc-101");
        log.setOccurred(DateTime.now());
        log.setTimeValue(DateTime.now());
        logs.save(log);
        return log;
    }

    @Test
    public void manualSyncUploadsAndDownloads() throws Exception {
        // The sync service binds and hands out a non-null binder.
        assertNotNull(Robolectric.buildService(MarineLoggerSyncService.class).create().get().onBind(new Intent()));
        pairAndSync();
        // The chunk size of 2, the five milestones, the lashing icon file and the two port calls
        // all come from the server's initial data.
        assertEquals(2, settings.getLogChunkSize());
        assertEquals(5, new MilestoneService(new MilestoneDBRepository()).getAllMilestones().size());
        assertTrue(MilestoneImageHelper.getMilestoneImageFile("icon-lashing").exists());
        assertEquals(2, portCalls.getPortCalls().size());

        app.setCurrentPortCall(portCalls.getPortCall("pc-101"));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ids.add(saveLog("m-arrival", "c-berth").getId());
        }
        File jpeg = new File(app.getFilesDir(), "photo.jpg");
        Files.write(jpeg.toPath(), new byte[]{1, 2, 3, 4});
        // A four-byte photo attached to the first log, checked below by its size and log id on the
        // server.
        new LogPhotoService(new LogPhotoDBRepository()).addPendingPhoto(ids.get(0), jpeg);

        List<String> actions = sync(R.string.manual_sync_flag_extra);

        assertEquals(Arrays.asList(FlavorSettings.getIntentSyncInProgress(), FlavorSettings.getIntentSyncSuccess()), actions);
        // Index 1 is the success broadcast, which reports the sync type as manual.
        assertEquals(SyncType.manual, broadcasts.get(1).getSerializableExtra(BaseSync.EXTRA_SYNC_TYPE));
        // server side: three logs (two chunks) and the photo
        assertEquals(new HashSet<>(ids), server.receivedLogs().keySet());
        assertEquals(1, server.receivedPhotos().size());
        assertEquals(ids.get(0), server.receivedPhotos().get(0).meta.get("milestoneLogId").getAsString());
        assertEquals(4, server.receivedPhotos().get(0).bytes.length);
        // app side: everything sent, planned logs of the current port call stored
        assertTrue(logs.getNotSyncedMilestoneLogs().isEmpty());
        assertTrue(new LogPhotoService(new LogPhotoDBRepository()).getPendingForSync().isEmpty());
        PlannedMilestoneLogService planned = new PlannedMilestoneLogService(new PlannedMilestoneLogDBRepository());
        assertNotNull(planned.getPlannedMilestoneLog("pl-container-101"));
        assertNull(planned.getPlannedMilestoneLog("pl-arrival-102"));
    }

    @Test
    public void autoSyncRunsOnlyWhenAllowed() throws Exception {
        // no token: nothing at all, not even the network check
        assertTrue(sync(0).isEmpty());
        pairAndSync();
        // synced just now and at most one chunk waiting: blocked
        saveLog("m-arrival", "c-berth");
        saveLog("m-arrival", "c-berth");
        assertTrue(sync(0).isEmpty());
        assertTrue(server.receivedLogs().isEmpty());
        // more than one chunk (size 2) waiting: allowed at once
        saveLog("m-arrival", "c-berth");
        // Index 1 is the success action that follows the in-progress one.
        assertEquals(FlavorSettings.getIntentSyncSuccess(), sync(0).get(1));
        // The two logs blocked earlier go out together with the third.
        assertEquals(3, server.receivedLogs().size());
    }

    @Test
    public void rejectedTokenWipesTokenAndLocalData() throws Exception {
        pairAndSync();
        app.setCurrentPortCall(portCalls.getPortCall("pc-101"));
        saveLog("m-arrival", "c-berth");
        // A token value that the server does not accept.
        auth.setToken("revoked");

        List<String> actions = sync(R.string.manual_sync_flag_extra);

        // The unauthorized outcome clears the token, the settings, the port calls, the pending
        // logs and the current port call, and the saved log never reaches the server.
        assertTrue(actions.contains(FlavorSettings.getIntentUnauthorized()));
        assertNull(auth.getToken());
        assertNull(settings.getSettings());
        assertTrue(portCalls.getPortCalls().isEmpty());
        assertTrue(logs.getNotSyncedMilestoneLogs().isEmpty());
        assertNull(app.getCurrentPortCall());
        assertTrue(server.receivedLogs().isEmpty());
    }

    @Test
    public void partlyAcceptedLogsGiveNotSynced() throws Exception {
        pairAndSync();
        MilestoneLog accepted = saveLog("m-arrival", "c-berth");
        // m-arrival is not configured for c-cargo: the server does not store it
        MilestoneLog refused = saveLog("m-arrival", "c-cargo");

        List<String> actions = sync(R.string.manual_sync_flag_extra);

        // Partial acceptance gives the not-synced action instead of success.
        assertEquals(Arrays.asList(FlavorSettings.getIntentSyncInProgress(), FlavorSettings.getIntentSyncNotSynced()), actions);
        // Only the accepted log is recorded by the server.
        assertEquals(Arrays.asList(accepted.getId()), new ArrayList<>(server.receivedLogs().keySet()));
        // The refused log stays among the not-synced logs.
        List<MilestoneLog> unsent = logs.getNotSyncedMilestoneLogs();
        assertEquals(1, unsent.size());
        assertEquals(refused.getId(), unsent.get(0).getId());
    }

    @Test
    public void zeroChunkSizeSendsThePendingLogsInOneChunk() throws Exception {
        // Set before pairing, so the first sync stores a chunk size of 0.
        server.updateSetting("logChunkSize", new JsonPrimitive(0));
        pairAndSync();
        MilestoneLog arrival = saveLog("m-arrival", "c-berth");
        MilestoneLog departure = saveLog("m-departure", "c-berth");

        // Both pending logs still reach the server in a single pass with a chunk size of 0.
        assertEquals(Arrays.asList(FlavorSettings.getIntentSyncInProgress(), FlavorSettings.getIntentSyncSuccess()),
                sync(R.string.manual_sync_flag_extra));
        assertEquals(new HashSet<>(Arrays.asList(arrival.getId(), departure.getId())), server.receivedLogs().keySet());
    }

    @Test
    public void beforeLogoutSyncOnlyUploads() throws Exception {
        pairAndSync();
        MilestoneLog log = saveLog("m-departure", "c-berth");
        // Changed on the server after pairing, so only a sync that downloads settings can pick it
        // up.
        server.updateSetting("logChunkSize", new JsonPrimitive(5));

        List<String> actions = sync(R.string.before_logout_sync_flag_extra);

        assertEquals(FlavorSettings.getIntentSyncSuccess(), actions.get(1));
        assertEquals(SyncType.before_logOut, broadcasts.get(1).getSerializableExtra(BaseSync.EXTRA_SYNC_TYPE));
        assertTrue(server.receivedLogs().containsKey(log.getId()));
        // The before-logout sync uploaded the log but left the local chunk size at the value from
        // pairing.
        assertEquals(2, settings.getLogChunkSize());
        // the new settings version arrives with the next full sync
        sync(R.string.manual_sync_flag_extra);
        assertEquals(5, settings.getLogChunkSize());
        // The stored settings version is no longer 1, which shows the full sync replaced the
        // settings.
        assertFalse(settings.getVersion().equals("1"));
    }
}
