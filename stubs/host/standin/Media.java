// Stand-in for the phone's media provider (content://media, another program, not part of the app): keeps
// the files registered with it by path (_data), answers the lookup by path, and opens a file by its Uri.
package standin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Media extends StandInProvider {
    private static final Pattern BY_PATH = Pattern.compile("_data\\s*=\\s*[\"'](.*)[\"']");

    private final List<ContentValues> mRows = new ArrayList<>(); // the row of id N is at N - 1

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (values.getAsString(MediaStore.MediaColumns.DATA) == null) {
            return null;
        }
        mRows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Only a selection of the form _data = 'path' filters; any other selection matches every
        // row, and selectionArgs and sortOrder are ignored, unlike the real media provider, which
        // applies the selection, its arguments and the order as SQL.
        Matcher byPath = selection == null ? null : BY_PATH.matcher(selection);
        String path = byPath != null && byPath.matches() ? byPath.group(1) : null;
        String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < mRows.size(); i++) {
            ContentValues row = mRows.get(i);
            if (path == null || path.equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
                Object[] values = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    values[c] = MediaStore.MediaColumns._ID.equals(columns[c]) ? Long.valueOf(i + 1) : row.get(columns[c]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > mRows.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(mRows.get((int) id - 1).getAsString(MediaStore.MediaColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
