/*
 * A fake contacts content provider backed by a static list of rows. register() fills the rows,
 * attaches the provider to the contacts authority and grants READ_CONTACTS. query() answers every
 * contacts URI with one fixed set of columns, optionally filtered to a single id. The write
 * methods change nothing.
 */
package valrodex.os.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's contacts: answers the Contacts and Data queries of home cells, the dock, search, the recent panel and folders. */
public class ContactsProvider extends ContentProvider {
    /** id, name, starred, times contacted; the lookup key is "key" + id. */
    static final List<Object[]> rows = new ArrayList<>();

    /** Registers the provider with these contacts only and grants READ_CONTACTS. */
    static void register(Object[]... contacts) {
        // Clears before adding, so contacts registered by an earlier test do not leak into this
        // one.
        rows.clear();
        rows.addAll(Arrays.asList(contacts));
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "starred", "times_contacted",
                "lookup", "photo_thumb_uri", "data1"});
        // A URI with more than one path segment filters on its last segment; for example data/7
        // gives "7". Otherwise the first selection argument is used. With neither, every row is
        // returned.
        String only = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : args == null ? null : args[0];
        for (Object[] r : rows)
            if (only == null || only.equals(r[0].toString()))
                cursor.addRow(new Object[]{r[0], r[1], r[2], r[3], "key" + r[0], null, "555-0" + r[0]});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
