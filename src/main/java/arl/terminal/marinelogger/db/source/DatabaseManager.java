package arl.terminal.marinelogger.db.source;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one shared database. initializeInstance replaces the instance on every call (each
 * Application start, which Robolectric repeats per test).
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final SQLiteOpenHelper helper;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance != null) {
            // The previous helper is closed before the new one takes over, releasing its
            // connection.
            instance.helper.close();
        }
        instance = new DatabaseManager(helper);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager is not initialized");
        }
        return instance;
    }

    public SQLiteDatabase openDatabase() {
        // SQLiteOpenHelper caches the open database, so repeated calls return the same connection
        // until the helper is closed.
        return helper.getWritableDatabase();
    }
}
