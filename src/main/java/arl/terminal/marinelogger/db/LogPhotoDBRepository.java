/*
 * Stores LogPhoto objects in the log_photo table as Gson JSON. The id, milestoneLogId and isSent
 * values are also copied into columns so queries can filter on them. Every read selects only the
 * json column and parses it back.
 */
package arl.terminal.marinelogger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.LogPhoto;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LogPhotoDBRepository {
    private final Gson gson = new Gson();

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Reads column 0 of each row as JSON, so each query passed in must select json first; the
     * cursor is closed by the try block.
     */
    private List<LogPhoto> query(String sql, String... args) {
        List<LogPhoto> photos = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                photos.add(gson.fromJson(c.getString(0), LogPhoto.class));
            }
        }
        return photos;
    }

    public void insertOrReplace(LogPhoto photo) {
        ContentValues values = new ContentValues();
        values.put("id", photo.getId());
        values.put("milestoneLogId", photo.getMilestoneLogId());
        // Stored as 1 or 0 so getNotSent can match isSent = 0.
        values.put("isSent", photo.getIsSent() ? 1 : 0);
        values.put("json", gson.toJson(photo));
        // With CONFLICT_REPLACE, a row that clashes with a uniqueness constraint is deleted and
        // this one is inserted in its place.
        db().insertWithOnConflict("log_photo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public LogPhoto getById(String id) {
        List<LogPhoto> photos = query("SELECT json FROM log_photo WHERE id = ?", id);
        // Null when no row has that id; if several match, the first one read is returned.
        return photos.isEmpty() ? null : photos.get(0);
    }

    public List<LogPhoto> getByMilestoneLogId(String milestoneLogId) {
        return query("SELECT json FROM log_photo WHERE milestoneLogId = ? ORDER BY rowid", milestoneLogId);
    }

    public List<LogPhoto> getNotSent() {
        return query("SELECT json FROM log_photo WHERE isSent = 0 ORDER BY rowid");
    }

    public List<LogPhoto> getAll() {
        // No ORDER BY here, so the order of the result is not defined.
        return query("SELECT json FROM log_photo");
    }

    public void delete(String id) {
        db().delete("log_photo", "id = ?", new String[]{id});
    }

    public void deleteAll() {
        db().delete("log_photo", null, null);
    }
}
