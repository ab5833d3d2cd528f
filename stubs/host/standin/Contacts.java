// Stand-in for the contacts provider (another program, not part of the app): keeps the contacts given
// to it with their group, and answers content://com.android.contacts/groups/title/GROUP/contacts with
// the columns number and display_name (ContactsContract's Phone.NUMBER and Phone.DISPLAY_NAME).
package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class Contacts extends StandInProvider {
    public static final String AUTHORITY = "com.android.contacts";

    private final List<String[]> mRows = new ArrayList<>(); // group, number, display_name

    /** The Uri of a group's contacts, for insert and query. */
    public static Uri group(String title) {
        return Uri.parse("content://" + AUTHORITY + "/groups/title/" + title + "/contacts");
    }

    private static String groupOf(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 4 || !"groups".equals(path.get(0)) || !"title".equals(path.get(1))
                || !"contacts".equals(path.get(3))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return path.get(2);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String group = groupOf(uri);
        String[] columns = projection != null ? projection : new String[] {Phone.NUMBER, Phone.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] row : mRows) {
            if (row[0].equals(group)) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = Phone.NUMBER.equals(columns[i]) ? row[1] : Phone.DISPLAY_NAME.equals(columns[i]) ? row[2] : null;
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        mRows.add(new String[] {groupOf(uri), values.getAsString(Phone.NUMBER), values.getAsString(Phone.DISPLAY_NAME)});
        return uri.buildUpon().appendPath(String.valueOf(mRows.size())).build();
    }
}
