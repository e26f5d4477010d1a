/*
 * Stores planned logs as JSON in planned_log, with columns for filtering. Their fields are kept as
 * separate JSON rows in planned_log_field, keyed by plannedMilestoneLogId. Every read parses a
 * log, then loads its fields with a further query and attaches them through setPlannedFields.
 * Batch writes and deletes run in one transaction, and deleting a log removes its field rows
 * first. Searches build a WHERE clause from optional filters, where each non-null filter appends a
 * condition and its argument in the same order as the placeholders.
 */
package arl.terminal.marinelogger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLog;
import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLogField;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.repository.IPlannedMilestoneLogRepository;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public class PlannedMilestoneLogDBRepository implements IPlannedMilestoneLogRepository {
    private final Gson gson = Converters.registerDateTime(new GsonBuilder()).create();

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Runs one extra field query for each log returned.
     */
    private List<PlannedMilestoneLog> query(String sql, List<String> args) {
        List<PlannedMilestoneLog> logs = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                PlannedMilestoneLog log = gson.fromJson(c.getString(0), PlannedMilestoneLog.class);
                // The attached fields always come from planned_log_field, replacing whatever the
                // JSON column held.
                log.setPlannedFields(getFields(log.getId()));
                logs.add(log);
            }
        }
        return logs;
    }

    /**
     * Copies the varargs into a list so both overloads share one path.
     */
    private List<PlannedMilestoneLog> query(String sql, String... args) {
        List<String> list = new ArrayList<>();
        for (String arg : args) {
            list.add(arg);
        }
        return query(sql, list);
    }

    private List<PlannedMilestoneLogField> getFields(String plannedLogId) {
        List<PlannedMilestoneLogField> fields = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT json FROM planned_log_field WHERE plannedMilestoneLogId = ? ORDER BY rowid",
                new String[]{plannedLogId})) {
            while (c.moveToNext()) {
                fields.add(gson.fromJson(c.getString(0), PlannedMilestoneLogField.class));
            }
        }
        return fields;
    }

    /**
     * Takes the database handle so callers inside a transaction write through the same connection.
     */
    private void insertOrReplace(SQLiteDatabase db, PlannedMilestoneLog log) {
        ContentValues values = new ContentValues();
        values.put("id", log.getId());
        values.put("portCallId", log.getPortCallId());
        values.put("milestoneId", log.getMilestoneId());
        values.put("clusterId", log.getMilestoneClusterId());
        values.put("parentId", log.getParentId());
        values.put("name", log.getName());
        values.put("note", log.getNote());
        values.put("level", log.getLevel());
        values.put("plannedTime", log.getPlannedTime() == null ? null : log.getPlannedTime().getMillis());
        values.put("version", log.getVersion());
        // Stored as 1 or 0; the searches filter on isConfirmed = 0.
        values.put("isConfirmed", log.getIsConfirmed() ? 1 : 0);
        values.put("json", gson.toJson(log));
        db.insertWithOnConflict("planned_log", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the field rows together with the log.
     */
    private static void delete(SQLiteDatabase db, String id) {
        db.delete("planned_log_field", "plannedMilestoneLogId = ?", new String[]{id});
        db.delete("planned_log", "id = ?", new String[]{id});
    }

    @Override
    public PlannedMilestoneLog getFirstOrDefaultById(String id) {
        List<PlannedMilestoneLog> logs = query("SELECT json FROM planned_log WHERE id = ?", id);
        return logs.isEmpty() ? null : logs.get(0);
    }

    @Override
    public List<PlannedMilestoneLog> getChildPlannedMilestoneLogList(String id) {
        return query("SELECT json FROM planned_log WHERE parentId = ? ORDER BY level, name", id);
    }

    @Override
    public String getVersion(String portCallId) {
        try (Cursor c = db().rawQuery("SELECT MAX(version) FROM planned_log WHERE portCallId = ?", new String[]{portCallId})) {
            // MAX over no rows gives NULL, and getString then returns null; the comparison uses
            // SQLite's ordering of the stored values.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public void insertOrReplaceInTx(List<PlannedMilestoneLog> logs, List<PlannedMilestoneLogField> fields) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (PlannedMilestoneLog log : logs) {
                // Clears the log's old fields before rewriting it, so fields missing from the new
                // list are gone for that log.
                db.delete("planned_log_field", "plannedMilestoneLogId = ?", new String[]{log.getId()});
                insertOrReplace(db, log);
            }
            // Each field row is inserted under its own plannedMilestoneLogId, even when that log
            // is not in logs; an insertOrThrow failure rolls back the whole batch, log rows
            // included.
            for (PlannedMilestoneLogField field : fields) {
                ContentValues values = new ContentValues();
                values.put("plannedMilestoneLogId", field.getPlannedMilestoneLogId());
                values.put("json", gson.toJson(field));
                db.insertOrThrow("planned_log_field", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void removeInTx(List<PlannedMilestoneLog> logs) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (PlannedMilestoneLog log : logs) {
                delete(db, log.getId());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds "milestoneId IN (milestoneId, asCancelledOrRefloated...)" unless both are empty. */
    private static void addMilestoneFilter(StringBuilder where, List<String> args, String milestoneId,
                                           Collection<String> asCancelledOrRefloated) {
        // Example: milestoneId m1 with [m2, m3] appends " AND milestoneId IN (?, ?, ?)" with
        // arguments m1, m2, m3. A null id with an empty or null collection appends nothing, so no
        // milestone filter applies.
        List<String> ids = new ArrayList<>();
        if (milestoneId != null) {
            ids.add(milestoneId);
        }
        if (asCancelledOrRefloated != null) {
            ids.addAll(asCancelledOrRefloated);
        }
        if (ids.isEmpty()) {
            return;
        }
        where.append(" AND milestoneId IN (");
        for (int i = 0; i < ids.size(); i++) {
            where.append(i == 0 ? "?" : ", ?");
        }
        where.append(")");
        args.addAll(ids);
    }

    private static void addEquals(StringBuilder where, List<String> args, String column, Object value) {
        // A null value adds no condition for that column; an Integer level is bound through
        // toString.
        if (value != null) {
            where.append(" AND ").append(column).append(" = ?");
            args.add(value.toString());
        }
    }

    @Override
    public List<PlannedMilestoneLog> searchPlannedMilestoneLogs(String milestoneId, Collection<String> asCancelledOrRefloated,
                                                                String clusterId, String name, String note, Integer level) {
        // Starts with a real condition, so each filter can begin with AND; only unconfirmed plans
        // match.
        StringBuilder where = new StringBuilder("isConfirmed = 0");
        List<String> args = new ArrayList<>();
        // The port call comes from the application; with none set, plans of every port call are
        // searched. Filters must be added in this order so the arguments line up with the
        // placeholders.
        PortCall portCall = MarineLoggerApplication.getInstance().getCurrentPortCall();
        addEquals(where, args, "portCallId", portCall == null ? null : portCall.getId());
        addMilestoneFilter(where, args, milestoneId, asCancelledOrRefloated);
        addEquals(where, args, "clusterId", clusterId);
        addEquals(where, args, "level", level);
        // With both given, either may match. For name and note "pilot", the clause is name LIKE
        // %pilot% OR note LIKE %pilot%; any % or _ in the input acts as a LIKE wildcard.
        if (name != null && note != null) {
            where.append(" AND (name LIKE ? OR note LIKE ?)");
            args.add("%" + name + "%");
            args.add("%" + note + "%");
        } else if (name != null || note != null) {
            where.append(name != null ? " AND name LIKE ?" : " AND note LIKE ?");
            args.add("%" + (name != null ? name : note) + "%");
        }
        return query("SELECT json FROM planned_log WHERE " + where + " ORDER BY level, name", args);
    }

    @Override
    public void confirmPlannedMilestoneLog(String id) {
        // An unknown id does nothing; the update rewrites the row and its JSON but leaves
        // planned_log_field untouched.
        PlannedMilestoneLog log = getFirstOrDefaultById(id);
        if (log != null) {
            log.setIsConfirmed(true);
            insertOrReplace(db(), log);
        }
    }

    @Override
    public boolean isExistPlans(String milestoneId, String clusterId, String id, Collection<String> asCancelledOrRefloated) {
        StringBuilder where = new StringBuilder("isConfirmed = 0");
        List<String> args = new ArrayList<>();
        addMilestoneFilter(where, args, milestoneId, asCancelledOrRefloated);
        addEquals(where, args, "clusterId", clusterId);
        addEquals(where, args, "portCallId", id);
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM planned_log WHERE " + where, args.toArray(new String[0]))) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    @Override
    public void deleteOldData(DateTime date) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            List<String> ids = new ArrayList<>();
            // Ids are collected and the cursor is closed before deleting. Plans with a NULL
            // plannedTime never match, since comparing NULL is not true.
            try (Cursor c = db.rawQuery("SELECT id FROM planned_log WHERE plannedTime < ?",
                    new String[]{String.valueOf(date.getMillis())})) {
                while (c.moveToNext()) {
                    ids.add(c.getString(0));
                }
            }
            for (String id : ids) {
                delete(db, id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
