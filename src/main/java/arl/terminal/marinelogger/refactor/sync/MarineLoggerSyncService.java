package arl.terminal.marinelogger.refactor.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service Android binds to run syncs: hands out the MarineLoggerSyncAdapter's binder.
 */
public class MarineLoggerSyncService extends Service {
    private MarineLoggerSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built with the application context, which outlives this service.
        syncAdapter = new MarineLoggerSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
