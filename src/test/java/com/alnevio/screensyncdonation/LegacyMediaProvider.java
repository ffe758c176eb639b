/*
 * A content provider that keeps media rows in memory, each naming its file in _data. insert gives
 * increasing ids and a cache file to rows without _data; query and openFile look a row up by the
 * id at the end of the Uri; delete removes by that id or by a _data path.
 */
package com.alnevio.screensyncdonation;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The media provider as the app's target (Android 9) has it: rows may name their file in _data,
 * and a row without one gets a file of its own. Robolectric's own fake follows Android 10 and
 * later, which refuse _data.
 */
public class LegacyMediaProvider extends ContentProvider {
    /**
     * Rows by id in insertion order; ids start at 1 and are never reused, since nextId only grows.
     */
    final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        // A row without _data gets the cache file mediaN, so the third insert gets media3; the
        // file itself is not created here.
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            row.put(MediaStore.MediaColumns.DATA, new File(getContext().getCacheDir(), "media" + id).getPath());
        }
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selection == null) {
            // No selection means deletion by the Uri's id, returning 1 if a row went and 0 if none
            // matched.
            return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }
        int deleted = 0;
        for (Iterator<ContentValues> it = rows.values().iterator(); it.hasNext(); ) {
            // With a selection, only selectionArgs[0] is compared with each row's _data path; the
            // selection text is not read.
            if (it.next().getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0])) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // One _data column holding the row for the Uri's id, or no row; projection, selection and
        // sort order are ignored.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row != null) {
            cursor.addRow(new Object[]{row.getAsString(MediaStore.MediaColumns.DATA)});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(rows.get(ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.DATA));
        // parseMode turns a mode string such as r or rw into open flags for the row's file.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports image/jpeg.
        return "image/jpeg";
    }
}
