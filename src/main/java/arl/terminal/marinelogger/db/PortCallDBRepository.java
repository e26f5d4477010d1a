/*
 * Stores port calls in the port_call table. Each row holds the whole object as Gson JSON, plus the
 * id, arrival millis and reset flag copied out as columns so SQL can filter and sort on them.
 * Every read goes through query, which rebuilds objects from the first selected column. Every
 * write builds its row with toValues.
 */
package arl.terminal.marinelogger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.repository.IPortCallRepository;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class PortCallDBRepository implements IPortCallRepository {
    /**
     * The Joda converters let DateTime fields such as arrival and departure go into JSON and come
     * back as DateTime.
     */
    private final Gson gson = Converters.registerDateTime(new GsonBuilder()).create();

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance().openDatabase();
    }

    private List<PortCall> query(String sql, String... args) {
        List<PortCall> portCalls = new ArrayList<>();
        // Every SELECT must put json first. Try-with-resources closes the cursor even when parsing
        // throws, and no matching rows give an empty list.
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                portCalls.add(gson.fromJson(c.getString(0), PortCall.class));
            }
        }
        return portCalls;
    }

    private static PortCall first(List<PortCall> portCalls) {
        // Turns the at-most-one-row result of the single-row lookups into the object or null.
        return portCalls.isEmpty() ? null : portCalls.get(0);
    }

    private ContentValues toValues(PortCall portCall) {
        ContentValues values = new ContentValues();
        values.put("id", portCall.getId());
        // Arrival is kept as epoch millis so ORDER BY sorts by time; a port call without arrival
        // stores NULL.
        values.put("arrival", portCall.getArrival() == null ? null : portCall.getArrival().getMillis());
        values.put("isNeedPlannedLogReset", portCall.getIsNeedPlannedLogReset() ? 1 : 0);
        values.put("json", gson.toJson(portCall));
        return values;
    }

    @Override
    public List<PortCall> getAll() {
        // SQLite sorts NULL first in ascending order, and rowid breaks ties by insertion order. So
        // arrivals 200, NULL and 100 come back as NULL, 100, 200.
        return query("SELECT json FROM port_call ORDER BY arrival, rowid");
    }

    @Override
    public PortCall getLastPortCall() {
        // Descending order puts NULL arrivals last, so a port call without arrival is returned
        // only when none has one. Among equal arrivals the last inserted row wins.
        return first(query("SELECT json FROM port_call ORDER BY arrival DESC, rowid DESC LIMIT 1"));
    }

    @Override
    public PortCall getById(String id) {
        return first(query("SELECT json FROM port_call WHERE id = ?", id));
    }

    @Override
    public List<PortCall> getPortCallsForReset() {
        return query("SELECT json FROM port_call WHERE isNeedPlannedLogReset = 1");
    }

    @Override
    public void refreshWith(List<PortCall> portCalls) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The delete and all inserts share one transaction: if any step throws, endTransaction
            // rolls back and the old rows stay.
            db.delete("port_call", null, null);
            for (PortCall portCall : portCalls) {
                db.insertWithOnConflict("port_call", null, toValues(portCall), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(PortCall portCall) {
        // Rewrites all four columns of the row with this id; an unknown id matches no row and
        // inserts nothing.
        db().update("port_call", toValues(portCall), "id = ?", new String[]{portCall.getId()});
    }

    @Override
    public PortCall getFirstOrDefault() {
        // With no ORDER BY, the row returned is whichever one SQLite reaches first; the result is
        // null when the table is empty.
        return first(query("SELECT json FROM port_call LIMIT 1"));
    }

    @Override
    public void deleteAll() {
        db().delete("port_call", null, null);
    }
}
