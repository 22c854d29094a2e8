/*
 * Creates and upgrades the SQLite table that stores NFC tags. onUpgrade brings older schemas to
 * the current version with ALTER statements, and drops and rebuilds the table when no path
 * applies.
 */
package app.timesheet.nfc.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import timber.log.Timber;

public class NfcDatabaseHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "timesheetNFC.db";

    public interface Tables {
        String TAGS = "tags";
    }

    public NfcDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names match the NfcContract.TagEntry constants, and tag_action defaults to 0, the
        // start/stop action.
        db.execSQL("CREATE TABLE tags ( _id INTEGER PRIMARY KEY AUTOINCREMENT,tag_uuid TEXT,tag_name TEXT,tag_action INTEGER DEFAULT 0,project_uuid TEXT,project_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.d("onUpgrade() from %s to %s", oldVersion, newVersion);

        int version = oldVersion;
        // Each case adds only the columns missing at that version, with no fall-through. From 1
        // both project_name and tag_action are added, and from 2 only tag_action. Any other old
        // version leaves version unchanged.
        switch (version) {
            case 1:
                db.execSQL("ALTER TABLE " + Tables.TAGS
                        + " ADD COLUMN " + NfcContract.TagEntry.COLUMN_NAME_PROJECT_NAME + " TEXT;");
                db.execSQL("ALTER TABLE " + Tables.TAGS
                        + " ADD COLUMN " + NfcContract.TagEntry.COLUMN_NAME_TAG_ACTION + " INTEGER DEFAULT 0;");
                version = 3;
                break;
            case 2:
                db.execSQL("ALTER TABLE " + Tables.TAGS
                        + " ADD COLUMN " + NfcContract.TagEntry.COLUMN_NAME_TAG_ACTION + " INTEGER DEFAULT 0;");
                version = 3;
                break;
            default:
                break;
        }

        Timber.d("after upgrade logic, at version %s", version);
        // From old version 2, version becomes 3, which equals DATABASE_VERSION, so no data is
        // lost. If DATABASE_VERSION is raised without a new case, every upgrade ends here and all
        // tags are deleted.
        if (version != DATABASE_VERSION) {
            Timber.w("Destroying old data during upgrade");

            db.execSQL("DROP TABLE IF EXISTS " + Tables.TAGS);
            onCreate(db);
        }
    }

}
