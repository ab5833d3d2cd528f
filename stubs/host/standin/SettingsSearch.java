// Stand-in for the settings-search provider (another program, not part of the app):
// content://com.sec.providers.settingsearch/searchinfo keeps the rows inserted into it.
package standin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Keeps each inserted row in memory; a query returns every row with the given columns, or with all
 * keys sorted, ignoring uri, selection and sort order.
 */
public class SettingsSearch extends StandInProvider {
    public static final String AUTHORITY = "com.sec.providers.settingsearch";
    public static final Uri SEARCH_INFO = Uri.parse("content://" + AUTHORITY + "/searchinfo");

    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        mRows.add(new ContentValues(values));
        return ContentUris.withAppendedId(SEARCH_INFO, mRows.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        TreeSet<String> all = new TreeSet<>();
        for (ContentValues row : mRows) {
            all.addAll(row.keySet());
        }
        String[] columns = projection != null ? projection : all.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : mRows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }
}
