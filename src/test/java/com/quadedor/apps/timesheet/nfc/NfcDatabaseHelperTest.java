/*
 * Checks the tag database's schema upgrades. A database left by version 1 or 2 is opened by the
 * current helper and must keep its tag row, with the newer columns added. An upgrade from any
 * other version drops the data and recreates the table. upgradeFrom builds the old file by hand
 * and sets its user version, so that opening it through the helper triggers onUpgrade.
 */
package com.quadedor.apps.timesheet.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.timesheet.nfc.data.NfcDatabaseHelper;

public class NfcDatabaseHelperTest extends AppTest {

    /**
     * Version 1's tags table, left without its closing parenthesis so each test appends either
     * just ")" or the version 2 column.
     */
    private static final String V1 =
            "CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT,tag_uuid TEXT,tag_name TEXT,project_uuid TEXT";

    /** Makes the database as an older app left it, with one tag, then opens it as this app. */
    private static Cursor upgradeFrom(int version, String table) {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting first keeps each call independent, because the second upgrade in a test reuses
        // the same file name.
        context.deleteDatabase(NfcDatabaseHelper.DATABASE_NAME);
        try (SQLiteDatabase old = context.openOrCreateDatabase(NfcDatabaseHelper.DATABASE_NAME, 0, null)) {
            old.execSQL(table);
            old.execSQL("INSERT INTO tags (tag_uuid, tag_name) VALUES ('a1b2', 'Desk')");
            old.setVersion(version);
        }
        SQLiteDatabase db = new NfcDatabaseHelper(context).getReadableDatabase();
        // Opening through the helper runs onUpgrade from the stored version, so the version must
        // now be current.
        assertEquals(NfcDatabaseHelper.DATABASE_VERSION, db.getVersion());
        Cursor tag = db.query("tags", new String[]{"tag_name", "tag_action", "project_name"},
                null, null, null, null, null);
        tag.moveToFirst();
        return tag;
    }

    @Test
    public void upgradesFromOneAndTwoKeepingTheTags() {
        try (Cursor tag = upgradeFrom(1, V1 + ")")) {
            assertEquals("Desk", tag.getString(0));
            // The added tag_action column reads as 0 for the old row, and project_name, absent in
            // version 1, is null.
            assertEquals(0, tag.getInt(1));
            assertNull(tag.getString(2));
        }
        try (Cursor tag = upgradeFrom(2, V1 + ",project_name TEXT)")) {
            assertEquals("Desk", tag.getString(0));
            assertEquals(0, tag.getInt(1));
        }
    }

    @Test
    public void remakesTheTableFromAnyOtherVersion() {
        NfcDatabaseHelper helper = new NfcDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO tags (tag_uuid, tag_name) VALUES ('a1b2', 'Desk')");
        // Version 0 is not one of the upgradable versions, so the row is dropped and the table is
        // recreated with six columns.
        helper.onUpgrade(db, 0, NfcDatabaseHelper.DATABASE_VERSION);
        try (Cursor tags = db.query("tags", null, null, null, null, null, null)) {
            assertEquals(0, tags.getCount());
            assertEquals(6, tags.getColumnCount());
        }
    }
}
