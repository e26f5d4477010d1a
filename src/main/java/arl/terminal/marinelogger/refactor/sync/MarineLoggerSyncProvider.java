/*
 * Content provider with no data behind it. It reports a successful start, answers every query and
 * type lookup with null, inserts nothing, and reports zero rows deleted or updated.
 */
package arl.terminal.marinelogger.refactor.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Empty provider: the sync framework needs a content authority; the data lives in SQLite.
 */
public class MarineLoggerSyncProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Returning true tells Android the provider loaded, which it must do for its authority to
        // be usable.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
