/*
 * Base activity that applies the stored locale before any view is built, adds the History and Sync
 * menu items, and shows sync progress on the Sync item. onCreate registers a local receiver for
 * six sync actions taken from FlavorSettings, and onDestroy unregisters it. Each broadcast sets
 * three flags in onSyncBroadcast, which then redraws the item through invalidateSyncButtonState. A
 * success broadcast calls onSyncSuccessfully, which reloads settings and may recreate the screen;
 * subclasses override it to refresh their own data. Tapping Sync requests an expedited manual sync
 * on the app's account, creating that account first if none exists.
 */
package arl.terminal.marinelogger.ui.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import arl.terminal.marinelogger.FlavorSettings;
import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.common.interfaces.IActivityBase;
import arl.terminal.marinelogger.db.SettingsDBRepository;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.domain.services.SettingsService;
import arl.terminal.marinelogger.refactor.sync.BaseSync;
import arl.terminal.marinelogger.ui.view.history.HistoryActivity;

import com.zaldalor.shipping.android.sync.SyncType;
import com.zaldalor.shipping.general.tools.settings.ArlLocaleManager;
import com.zaldalor.shipping.ui.controls.activities.pairing.ArlPairActivity;

/**
 * Base of the app's screens: the History and Sync menu items, the sync state shown on the Sync
 * item (from the BaseSync broadcasts), the settings refresh after a sync and the stored language.
 */
public class ActivityBase extends Activity implements IActivityBase {
    /**
     * Set in onCreateOptionsMenu and null until the menu exists, so broadcasts that arrive earlier
     * only change the flags below.
     */
    private MenuItem syncMenuItem;
    /**
     * The flags are read in a fixed order (in progress, then failed, then not synced), so a
     * running sync hides an earlier failure; the in-progress broadcast clears the other two.
     */
    private boolean isSyncInProgress;
    private boolean isSyncFailed;
    private boolean isNotSynced;

    /**
     * Kept in a field so that the same instance can be unregistered in onDestroy.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSyncBroadcast(intent);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through ArlLocaleManager before the activity uses it, so
        // resources resolve in the stored language.
        super.attachBaseContext(ArlLocaleManager.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens opened from another one get the up arrow; the subclasses handle android.R.id.home.
        ActionBar actionBar = getActionBar();
        if (actionBar != null && !isTaskRoot()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Registered in onCreate and removed in onDestroy, so the screen keeps tracking sync state
        // while it is stopped in the back stack.
        IntentFilter filter = new IntentFilter();
        filter.addAction(FlavorSettings.getIntentSyncInProgress());
        filter.addAction(FlavorSettings.getIntentSyncSuccess());
        filter.addAction(FlavorSettings.getIntentSyncNotSynced());
        filter.addAction(FlavorSettings.getIntentSyncError());
        filter.addAction(FlavorSettings.getIntentUnauthorized());
        filter.addAction(FlavorSettings.getIntentSyncInvalidate());
        // LocalBroadcastManager delivers only broadcasts sent within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_base_menu, menu);
        // The item's look is set as soon as it is found, because the flags may have changed before
        // the menu was built.
        syncMenuItem = menu.findItem(R.id.action_sync);
        invalidateSyncButtonState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_history) {
            startActivity(new Intent(this, HistoryActivity.class));
            return true;
        }
        if (id == R.id.action_sync) {
            requestManualSync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows on the Sync item whether a sync runs, the last one failed, or logs were left unsent.
     */
    @Override
    public void invalidateSyncButtonState() {
        // Broadcasts can call this before the menu exists; the flags still hold the state, and
        // onCreateOptionsMenu applies it later.
        if (syncMenuItem == null) {
            return;
        }
        // Disabling the item while a sync runs blocks a second manual request from this screen.
        syncMenuItem.setEnabled(!isSyncInProgress);
        if (isSyncInProgress) {
            syncMenuItem.setTitle(R.string.sync_in_progress);
            syncMenuItem.setIcon(android.R.drawable.stat_notify_sync);
            return;
        }
        // Example: after an error broadcast isSyncFailed is true, and it stays true until an
        // in-progress, success or not-synced broadcast clears it.
        if (isSyncFailed) {
            syncMenuItem.setTitle(R.string.sync_failed);
            syncMenuItem.setIcon(android.R.drawable.stat_notify_error);
            return;
        }
        // isNotSynced is cleared only by the in-progress broadcast, so it stays set until a new
        // sync starts.
        if (isNotSynced) {
            syncMenuItem.setTitle(R.string.sync_not_synced);
            syncMenuItem.setIcon(android.R.drawable.stat_sys_upload);
        } else {
            syncMenuItem.setTitle(R.string.action_sync);
            syncMenuItem.setIcon(android.R.drawable.ic_popup_sync);
        }
    }

    public void showToastShort(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Default reaction to a success broadcast, which may recreate the screen; MainActivity
     * overrides it and calls super to keep the settings refresh.
     */
    public void onSyncSuccessfully(SyncType syncType) {
        processSyncResult(true);
    }

    /**
     * Refreshes the cached settings from the stored ones; when a feature switch changed and
     * recreateOnChange is set, the screen is built again.
     */
    protected void processSyncResult(boolean recreateOnChange) {
        MarineLoggerApplication application = MarineLoggerApplication.getInstance();
        // Settings are read from the database on the calling thread, which for broadcasts is the
        // main thread.
        Setting settings = new SettingsService(new SettingsDBRepository()).getSettings();
        // A null result leaves the cached settings unchanged, but the refresh check below still
        // runs.
        if (settings != null) {
            application.refreshSettings(settings);
        }
        // The flag is reset before recreate so that the rebuilt screen does not recreate itself
        // again on the next success.
        if (recreateOnChange && application.isNeedToRefreshActivity()) {
            application.resetIsNeedToRefreshActivity();
            recreate();
        }
    }

    /**
     * Each branch sets the flags for one action; any other action leaves them unchanged but still
     * redraws the item.
     */
    private void onSyncBroadcast(Intent intent) {
        String action = intent.getAction();
        if (FlavorSettings.getIntentSyncInProgress().equals(action)) {
            isSyncInProgress = true;
            isSyncFailed = false;
            isNotSynced = false;
        } else if (FlavorSettings.getIntentSyncSuccess().equals(action)) {
            isSyncInProgress = false;
            isSyncFailed = false;
            // A missing sync type reads as null and counts as not manual, so no toast is shown.
            SyncType syncType = (SyncType) intent.getSerializableExtra(BaseSync.EXTRA_SYNC_TYPE);
            if (syncType == SyncType.manual) {
                showToastShort(getString(R.string.sync_success));
            }
            onSyncSuccessfully(syncType);
        } else if (FlavorSettings.getIntentSyncNotSynced().equals(action)) {
            isSyncInProgress = false;
            isSyncFailed = false;
            isNotSynced = true;
        } else if (FlavorSettings.getIntentSyncError().equals(action)) {
            isSyncInProgress = false;
            isSyncFailed = true;
            // Falls back to the generic failure text when the sender gave no message.
            String message = intent.getStringExtra(BaseSync.EXTRA_MESSAGE);
            showToastShort(message != null ? message : getString(R.string.sync_failed));
        } else if (FlavorSettings.getIntentUnauthorized().equals(action)) {
            isSyncInProgress = false;
            showToastShort(getString(R.string.sync_unauthorized));
            Intent pairIntent = new Intent(this, ArlPairActivity.class);
            // NEW_TASK with CLEAR_TASK drops every activity in the task, so back from pairing
            // cannot return to a screen that needs authorization.
            pairIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(pairIntent);
            finish();
            // Returns before the redraw, since this activity is finishing.
            return;
        }
        invalidateSyncButtonState();
    }

    /**
     * Asks Android for a manual sync; the adapter reads the manual flag from the extras.
     */
    private void requestManualSync() {
        Bundle extras = new Bundle();
        // The app's own manual marker is for the adapter; SYNC_EXTRAS_MANUAL and
        // SYNC_EXTRAS_EXPEDITED ask the framework to ignore the user's sync settings and run the
        // sync at once.
        extras.putBoolean(getString(R.string.manual_sync_flag_extra), true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(getSyncAccount(), getString(R.string.sync_authority), extras);
    }

    /**
     * The app's sync account, added on first use.
     */
    private Account getSyncAccount() {
        AccountManager accountManager = AccountManager.get(this);
        String accountType = getString(R.string.account_type);
        Account[] accounts = accountManager.getAccountsByType(accountType);
        // The first account of the app's type is reused, and any others of that type are ignored.
        if (accounts.length > 0) {
            return accounts[0];
        }
        Account account = new Account(getString(R.string.app_name), accountType);
        // Added with no password and no user data; setIsSyncable and setSyncAutomatically then
        // enable the authority, so requestSync can run for it and the framework may also sync it
        // on its own.
        accountManager.addAccountExplicitly(account, null, null);
        String authority = getString(R.string.sync_authority);
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
        return account;
    }

}
