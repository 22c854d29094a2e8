/*
 * Serves the tags table through a content provider. A UriMatcher maps the collection path to TAG
 * and a single-tag path to TAG_ID, and query, update and delete turn that match into a
 * QueryBuilder bound to the tags table, adding a tag_uuid filter for a single tag before the
 * caller's selection. Inserts accept only the collection URI and give each new row a
 * four-hex-digit id unless the values carry one. Queries register their URI for notifications and
 * every write calls notifyChange, so loaders holding a cursor reload after a change. The helper is
 * made in onCreate, which must run before any other call.
 */
package com.quadedor.apps.timesheet.nfc.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.timesheet.nfc.data.NfcContract;
import app.timesheet.nfc.data.NfcDatabaseHelper;
import app.timesheet.nfc.data.util.QueryBuilder;

import timber.log.Timber;

import java.util.Arrays;
import java.util.UUID;

public class NfcProvider extends ContentProvider {

    public NfcDatabaseHelper dbHelper;

    /**
     * TAG and TAG_ID are compile-time constants, so buildUriMatcher sees their values even though
     * they are declared after this field.
     */
    public static final UriMatcher uriMatcher = buildUriMatcher();
    private static final int TAG = 100;
    private static final int TAG_ID = 101;

    @Override
    public boolean onCreate() {
        dbHelper = new NfcDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] proj, String selection, String[] selectionArgs, String sortOrder) {
        Timber.d("query(uri=%s, proj=%s)", uri, Arrays.toString(proj));

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The match is made once here and passed in, so an unknown URI throws
        // UnsupportedOperationException before any selection is applied.
        QueryBuilder queryBuilder = buildQueryForMatch(uri, uriMatcher.match(uri));
        queryBuilder.where(selection, selectionArgs);

        Cursor cursor = queryBuilder.query(db, proj, sortOrder);
        // Tying the cursor to this URI lets a later notifyChange from insert, update or delete
        // make loaders holding it query again.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Collection URIs get the dir type and single-tag URIs the item type; anything else
        // throws.
        final int match = uriMatcher.match(uri);
        switch (match) {
            case TAG:
                return "vnd.android.cursor.dir/vnd.timesheet.nfc.tag";
            case TAG_ID:
                return "vnd.android.cursor.item/vnd.timesheet.nfc.tag";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Timber.d("insert(uri=%s, values=%s)", uri, values.toString());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);

        switch (match) {
            case TAG: {
                // Short id from the last four hex digits of a random UUID, unless one is given
                String tagUuid;
                // When values already hold a tag_uuid the loop condition fails at once, so one id
                // is drawn and discarded; otherwise draws repeat until no stored row has the id.
                do {
                    tagUuid = UUID.randomUUID().toString()
                            .replace("-", "");
                    // Without its four hyphens a UUID has 32 hex digits, so this keeps digits 29
                    // to 32, one of 65536 values; one that a stored tag has is drawn again.
                    tagUuid = tagUuid.substring(tagUuid.length() - 4);
                } while (values.getAsString("tag_uuid") == null && DatabaseUtils.queryNumEntries(
                        db, "tags", "tag_uuid=?", new String[]{tagUuid}) > 0);
                if(values.getAsString("tag_uuid") != null)
                    tagUuid = values.getAsString("tag_uuid");

                // This writes the id into the caller's ContentValues object.
                values.put("tag_uuid", tagUuid);

                // insertOrThrow raises an SQLException on a failed insert, so notifyChange and the
                // returned URI are then skipped.
                db.insertOrThrow("tags", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI is the single-tag form, which matches TAG_ID.
                return NfcContract.TagEntry.withPath(tagUuid);
            }
            default: {
                // Single-tag URIs land here too, so inserts cannot target one tag.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        Timber.d("delete(uri=%s", uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // buildQuery makes its own match and throws on an unknown URI before any row is changed.
        QueryBuilder queryBuilder = buildQuery(uri);
        queryBuilder.where(selection, selectionArgs);

        int count = queryBuilder.delete(db);
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Timber.d("update(uri=%s, values=%s)", uri, values.toString());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        QueryBuilder queryBuilder = buildQuery(uri);
        queryBuilder.where(selection, selectionArgs);

        // As with delete, a single-tag URI limits the update to rows with that tag_uuid on top of
        // the caller's selection.
        int count = queryBuilder.update(db, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * The URI mapping of delete and update, which notify observers of uri once they have written.
     */
    public final QueryBuilder buildQuery(Uri uri) {
        final QueryBuilder queryBuilder = new QueryBuilder();
        final int match = uriMatcher.match(uri);
        switch (match) {
            case TAG: {
                queryBuilder.table("tags");
                break;
            }
            case TAG_ID: {
                final String tagUuid = NfcContract.TagEntry.getTagUuid(uri);
                queryBuilder.table("tags");
                queryBuilder.where("tag_uuid=?", tagUuid);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

        return queryBuilder;
    }

    /**
     * Same URI mapping as buildQuery, for the match that query has already made.
     */
    public final QueryBuilder buildQueryForMatch(Uri uri, int match) {
        final QueryBuilder queryBuilder = new QueryBuilder();

        switch (match) {
            case TAG: {
                queryBuilder.table("tags");
                break;
            }
            case TAG_ID: {
                final String tagUuid = NfcContract.TagEntry.getTagUuid(uri);
                queryBuilder.table("tags");
                queryBuilder.where("tag_uuid=?", tagUuid);
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

        return queryBuilder;
    }

    /**
     * URIs outside the two paths yield NO_MATCH, which every switch in this class sends to its
     * throwing default.
     */
    public static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.example.apps.timesheet.nfc";

        matcher.addURI(authority, "tags", TAG);
        // The asterisk matches one path segment of any text, so tags/ab12 maps to TAG_ID while
        // tags/a/b matches neither path.
        matcher.addURI(authority, "tags/*", TAG_ID);

        return matcher;
    }
}
