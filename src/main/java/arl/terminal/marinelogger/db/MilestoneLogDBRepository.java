/*
 * Stores MilestoneLog objects as JSON in milestone_log. The id, portCallId, parentGroupLogId,
 * timeValue (as epoch millis) and isSynced values are copied into columns used for filtering and
 * ordering. List reads sort by timeValue and then id, so logs with the same time come back in a
 * fixed order.
 */
package arl.terminal.marinelogger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MilestoneLogDBRepository {
    private final Gson gson = Converters.registerDateTime(new GsonBuilder()).create();

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance().openDatabase();
    }

    private List<MilestoneLog> query(String sql, String... args) {
        List<MilestoneLog> logs = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                logs.add(gson.fromJson(c.getString(0), MilestoneLog.class));
            }
        }
        return logs;
    }

    public void insertOrReplace(MilestoneLog log) {
        ContentValues values = new ContentValues();
        values.put("id", log.getId());
        values.put("portCallId", log.getPortCallId());
        values.put("parentGroupLogId", log.getParentGroupLogId());
        // Stored as millis so the time comparisons and sorting are numeric; a null time stays
        // NULL.
        values.put("timeValue", log.getTimeValue() == null ? null : log.getTimeValue().getMillis());
        // Stored as 1 or 0 to match the isSynced filters below.
        values.put("isSynced", log.getIsSynced() ? 1 : 0);
        values.put("json", gson.toJson(log));
        db().insertWithOnConflict("milestone_log", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public MilestoneLog getById(String id) {
        List<MilestoneLog> logs = query("SELECT json FROM milestone_log WHERE id = ?", id);
        return logs.isEmpty() ? null : logs.get(0);
    }

    public List<MilestoneLog> getNotSynced() {
        // In SQLite, NULL sorts before every value in ascending order, so logs without a time come
        // first.
        return query("SELECT json FROM milestone_log WHERE isSynced = 0 ORDER BY timeValue, id");
    }

    /** A null port call id gives the logs without a port call. */
    public List<MilestoneLog> getByPortCallId(String portCallId) {
        // In SQL, "= ?" never matches NULL, hence the separate IS NULL query.
        if (portCallId == null) {
            return query("SELECT json FROM milestone_log WHERE portCallId IS NULL ORDER BY timeValue, id");
        }
        return query("SELECT json FROM milestone_log WHERE portCallId = ? ORDER BY timeValue, id", portCallId);
    }

    public List<MilestoneLog> getChildren(String parentLogId) {
        // A null parentLogId matches no rows, because "= NULL" is never true.
        return query("SELECT json FROM milestone_log WHERE parentGroupLogId = ? ORDER BY timeValue, id", parentLogId);
    }

    /** Synced logs whose time value is before date. */
    public List<MilestoneLog> getSyncedBefore(DateTime date) {
        // Logs with a NULL timeValue never match, since comparing NULL with a value is not true.
        return query("SELECT json FROM milestone_log WHERE isSynced = 1 AND timeValue < ?",
                String.valueOf(date.getMillis()));
    }

    public void delete(String id) {
        db().delete("milestone_log", "id = ?", new String[]{id});
    }

    public void deleteAll() {
        db().delete("milestone_log", null, null);
    }
}
