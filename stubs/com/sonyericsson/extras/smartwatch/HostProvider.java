/*
 * Stand-in for the watch host app's content provider; the host app and the watch are not rebuilt.
 * Plain in-memory tables under Notification.AUTHORITY, one per first path segment (extension,
 * source, event, host_application, device, display), holding one host app,
 * com.sonyericsson.extras.smartwatch, with one watch whose display is 128 x 128. Selections are
 * "column = ?" terms joined by " AND ". It is not in the app's manifest: the start and the tests
 * register it with Robolectric.
 */
package com.sonyericsson.extras.smartwatch;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HostProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> mTables = new HashMap<String, List<ContentValues>>();

    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        ContentValues host = new ContentValues();
        host.put("packageName", "com.sonyericsson.extras.smartwatch");
        ContentValues device = new ContentValues();
        device.put("hostAppId", insert("host_application", host));
        ContentValues display = new ContentValues();
        display.put("deviceId", insert("device", device));
        display.put("width", 128);
        display.put("height", 128);
        insert("display", display);
        return true;
    }

    private List<ContentValues> table(String name) {
        if (!mTables.containsKey(name)) {
            mTables.put(name, new ArrayList<ContentValues>());
        }
        return mTables.get(name);
    }

    private long insert(String table, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("_id", mNextId);
        table(table).add(row);
        return mNextId++;
    }

    private List<ContentValues> select(Uri uri, String selection, String[] selectionArgs) {
        String[] terms = selection == null ? new String[0] : selection.split(" AND ");
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (ContentValues row : table(uri.getPathSegments().get(0))) {
            boolean matches = true;
            for (int i = 0; i < terms.length; i++) {
                Object value = row.get(terms[i].split("=")[0].trim());
                matches &= value != null && value.toString().equals(selectionArgs[i]);
            }
            if (matches) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        Set<String> columns = new LinkedHashSet<String>();
        if (projection != null) {
            columns.addAll(Arrays.asList(projection));
        } else {
            columns.add("_id");
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.size()];
            int i = 0;
            for (String column : columns) {
                values[i++] = row.get(column);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, insert(uri.getPathSegments().get(0), values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        for (ContentValues row : rows) {
            row.putAll(values);
        }
        return rows.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        table(uri.getPathSegments().get(0)).removeAll(rows);
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
