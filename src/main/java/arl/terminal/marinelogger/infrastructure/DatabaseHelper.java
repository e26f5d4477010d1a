/*
 * Creates the app's SQLite schema once, through SQLiteOpenHelper, in a database file with a fixed
 * name. Each entity table pairs a text id with the columns it is filtered on and a json column.
 * Flags and times are stored as INTEGER columns because SQLite has no boolean or date type.
 */
package arl.terminal.marinelogger.infrastructure;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The schema. A table keeps the columns its queries filter or sort on; the rest of an entity is
 * the JSON column.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "marinelogger.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file; a higher value
     * makes it call onUpgrade on an existing database instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE milestone (id TEXT PRIMARY KEY, parentId TEXT, json TEXT)");
        // There is no primary key, so the same milestone and cluster pair can be stored more than
        // once.
        db.execSQL("CREATE TABLE milestone_cluster_link (milestoneId TEXT, clusterId TEXT)");
        db.execSQL("CREATE TABLE milestone_cluster (id TEXT PRIMARY KEY, name TEXT, isDeleted INTEGER)");
        db.execSQL("CREATE TABLE milestone_icon (imageIdentifier TEXT PRIMARY KEY, version INTEGER)");
        db.execSQL("CREATE TABLE milestone_log (id TEXT PRIMARY KEY, portCallId TEXT, parentGroupLogId TEXT,"
                + " timeValue INTEGER, isSynced INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE log_photo (id TEXT PRIMARY KEY, milestoneLogId TEXT, isSent INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE planned_log (id TEXT PRIMARY KEY, portCallId TEXT, milestoneId TEXT, clusterId TEXT,"
                + " parentId TEXT, name TEXT, note TEXT, level INTEGER, plannedTime INTEGER, version TEXT,"
                + " isConfirmed INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE planned_log_field (plannedMilestoneLogId TEXT, json TEXT)");
        db.execSQL("CREATE TABLE port_call (id TEXT PRIMARY KEY, arrival INTEGER, isNeedPlannedLogReset INTEGER, json TEXT)");
        // An INTEGER PRIMARY KEY is SQLite's rowid, so an insert without an id gets the next
        // number.
        db.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
