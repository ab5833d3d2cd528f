// Base of the providers that stand in for other programs here (not part of the app): they keep what is
// inserted and answer queries; nothing here updates or deletes.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

abstract class StandInProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
