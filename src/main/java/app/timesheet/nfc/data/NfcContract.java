/*
 * Holds the content URI and column names for stored NFC tags, which the database helper and
 * adapter reuse when they build tables and read rows.
 */
package app.timesheet.nfc.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class NfcContract {

    public static final Uri BASE_URI = Uri.parse("content://com.example.apps.timesheet.nfc");

    public static Uri getBaseUri() {
        return BASE_URI;
    }

    public static class TagEntry implements BaseColumns {
        public static final Uri CONTENT_URI = getBaseUri().buildUpon().appendPath("tags").build();

        public static final String COLUMN_NAME_TAG_UUID = "tag_uuid";
        public static final String COLUMN_NAME_TAG_NAME = "tag_name";
        public static final String COLUMN_NAME_TAG_ACTION = "tag_action";

        public static final String COLUMN_NAME_PROJECT_UUID = "project_uuid";
        public static final String COLUMN_NAME_PROJECT_NAME = "project_name";

        public static Uri withPath(String suffix) {
            return CONTENT_URI.buildUpon().appendPath(suffix).build();
        }

        /**
         * Path segment 1 is the suffix that withPath adds: for withPath("abc") the segments are
         * ["tags", "abc"], so this returns "abc". A bare CONTENT_URI has only one segment and
         * throws.
         */
        public static String getTagUuid(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}
