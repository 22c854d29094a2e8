/*
 * Runs tag queries, inserts, updates and deletes on the content resolver in the background through
 * AsyncQueryHandler. It passes query and delete results to one callback, held by weak reference.
 * Insert and update completions are not forwarded. The helper methods use token -1, no cookie and
 * no selection.
 */
package app.timesheet.nfc.data.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class TagQueryHandler extends AsyncQueryHandler {

    /**
     * Weak, so this handler does not keep the callback alive; once it is collected, results are
     * dropped.
     */
    public WeakReference<TagQueryCallback> listener;

    public TagQueryHandler(ContentResolver cr, TagQueryCallback listener) {
        super(cr);
        setListener(listener);
    }

    public void setListener(TagQueryCallback listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        TagQueryCallback listener = this.listener == null ? null : this.listener.get();
        if (listener != null) {
            listener.onQueried(token, cookie, cursor);
        } else if (cursor != null) {
            // With no callback to take the cursor, it is closed here so it does not leak.
            cursor.close();
        }
    }

    public void insert(Uri uri, ContentValues values) {
        // Every helper uses token -1, so the callback cannot tell these operations apart by token.
        startInsert(-1, null, uri, values);
    }

    public void update(Uri uri, ContentValues values) {
        startUpdate(-1, null, uri, values, null, null);
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {
        TagQueryCallback listener = this.listener == null ? null : this.listener.get();
        if (listener != null) {
            listener.onDeleted(token, cookie, result);
        }
    }

    public void delete(Uri uri) {
        startDelete(-1, null, uri, null, null);
    }

    public interface TagQueryCallback {
        void onDeleted(int token, Object cookie, int result);

        void onQueried(int token, Object cookie, Cursor cursor);
    }
}
