/*
 * Shared base for the Robolectric tests: it prepares the device before each test and gives
 * subclasses helpers to reach the content resolver, add tags through the app's tag provider, look
 * up a project's uuid, check a new-tag intent and wait for asynchronous work. Tests that need
 * projects must install the timesheet provider before calling addTag, because addTag stores
 * whatever projectUuid returns, which is null without a matching project.
 */
package com.quadedor.apps.timesheet.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.timesheet.nfc.data.NfcContract;
import app.timesheet.provider.TimesheetContract;
import standin.Start;

/** The phone of every test: NFC and the click sound; the timesheet app is installed per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void phone() {
        Start.device();
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds a tag as the app's provider stores it, and returns its URI. */
    public static Uri addTag(String uuid, String name, int action, String projectTitle) {
        ContentValues values = new ContentValues();
        values.put("tag_uuid", uuid);
        values.put("tag_name", name);
        values.put("tag_action", action);
        values.put("project_name", projectTitle);
        // The uuid is looked up by title, so the project must already exist in the timesheet
        // provider; otherwise null is stored.
        values.put("project_uuid", projectUuid(projectTitle));
        return resolver().insert(NfcContract.TagEntry.CONTENT_URI, values);
    }

    /** The uuid that the timesheet stand-in gave the project, or null. */
    public static String projectUuid(String title) {
        try (Cursor c = resolver().query(TimesheetContract.PROJECTS_URI, null, "project_title=?",
                new String[]{title}, null)) {
            // The first matching row wins, so with duplicate titles the provider's first row
            // decides. A missing provider (null cursor) or no match both give null.
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndex("uuid")) : null;
        }
    }

    /** The intent that opens the editor on a new tag. */
    public static void assertNewTag(Intent intent) {
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals("vnd.android.cursor.dir/vnd.timesheet.nfc.tag", intent.getType());
    }

    /** Runs the background threads and the main looper until done holds. */
    public static void settle(BooleanSupplier done) {
        // Polls up to 2000 rounds with a 5 ms sleep each, about ten seconds plus idle time, and
        // idles every looper so posted work can finish. The final assert fails the test if done
        // never becomes true.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
