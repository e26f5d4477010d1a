package arl.terminal.marinelogger.refactor.sync;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import arl.terminal.marinelogger.FlavorSettings;

import com.zaldalor.shipping.android.sync.SyncType;

/**
 * Broadcasts the sync state (LocalBroadcastManager) under the action names of FlavorSettings.
 */
public class BaseSync {
    /** Serializable extra of the success broadcast: the SyncType that finished. */
    public static final String EXTRA_SYNC_TYPE = "sync_type";
    /** String extra of the error broadcast: the error message. */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Broadcasts sent through this manager stay inside the app's process. Receivers must register
     * with LocalBroadcastManager, not with the Context.
     */
    private final LocalBroadcastManager broadcastManager;

    public BaseSync(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void sendError(String message) {
        broadcastManager.sendBroadcast(new Intent(FlavorSettings.getIntentSyncError()).putExtra(EXTRA_MESSAGE, message));
    }

    public void sendInProgress() {
        broadcastManager.sendBroadcast(new Intent(FlavorSettings.getIntentSyncInProgress()));
    }

    public void sendNotSynced() {
        broadcastManager.sendBroadcast(new Intent(FlavorSettings.getIntentSyncNotSynced()));
    }

    public void sendSuccess(SyncType syncType) {
        broadcastManager.sendBroadcast(new Intent(FlavorSettings.getIntentSyncSuccess()).putExtra(EXTRA_SYNC_TYPE, syncType));
    }

    /**
     * Unauthorized has its own action, apart from the error broadcast, and carries no extras.
     */
    public void sendUnauthorized() {
        broadcastManager.sendBroadcast(new Intent(FlavorSettings.getIntentUnauthorized()));
    }
}
