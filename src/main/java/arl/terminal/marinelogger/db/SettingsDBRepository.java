/*
 * Keeps the settings as one Gson JSON row with the fixed id 1 in the settings table, read back by
 * get and overwritten by replace.
 */
package arl.terminal.marinelogger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.Setting;

import com.google.gson.Gson;

/**
 * One settings row.
 */
public class SettingsDBRepository {
    /**
     * Plain Gson is enough here: Setting holds only strings, numbers and booleans, and builds its
     * Periods in its getters.
     */
    private final Gson gson = new Gson();

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance().openDatabase();
    }

    /** Null when none are stored. */
    public Setting get() {
        try (Cursor c = db().rawQuery("SELECT json FROM settings WHERE id = 1", null)) {
            return c.moveToFirst() ? gson.fromJson(c.getString(0), Setting.class) : null;
        }
    }

    public void replace(Setting setting) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("json", gson.toJson(setting));
        // Every write uses id 1, so replacing on conflict overwrites the stored row instead of
        // failing on it.
        db().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteAll() {
        db().delete("settings", null, null);
    }
}
