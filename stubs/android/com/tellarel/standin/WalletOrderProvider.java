// Stand-in for the Google wallet app's order table: the content provider that the wallet app exposes
// at the authority the game's server names (GetGoogleWalletInfo). Rows live in memory; a selection
// names the column that must equal selectionArgs[0], as the SDK queries it.
package com.tellarel.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class WalletOrderProvider extends ContentProvider {

    private static final String[] COLUMNS = {"_id", "orderId", "orderState", "orderTimeMillis"};
    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : matching(selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = mRows.size() + 1;
        row.put("_id", id);
        mRows.add(row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = matching(selection, selectionArgs);
        for (ContentValues row : rows) {
            row.putAll(values);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = matching(selection, selectionArgs);
        mRows.removeAll(rows);
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.wallet.order";
    }

    private List<ContentValues> matching(String selection, String[] selectionArgs) {
        List<ContentValues> result = new ArrayList<>();
        for (ContentValues row : mRows) {
            if (selection == null || selectionArgs == null || selectionArgs.length == 0
                    || selectionArgs[0].equals(row.getAsString(selection))) {
                result.add(row);
            }
        }
        return result;
    }
}
