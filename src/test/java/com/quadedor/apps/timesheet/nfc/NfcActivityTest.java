/*
 * Checks how scanned NDEF messages are handled. A known tag starts or pauses the timer through a
 * service intent, and an unknown tag is created for a project and opened in the editor. A missing
 * app, missing projects or an intent with no message give a toast or a log. Each scan builds its
 * record with the main screen's own encoder, so the read side is tested against the format the
 * write side produces.
 */
package com.quadedor.apps.timesheet.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.quadedor.apps.timesheet.nfc.activities.MainActivity;
import com.quadedor.apps.timesheet.nfc.activities.NfcActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.timesheet.nfc.data.NfcContract.TagEntry;
import app.timesheet.provider.TimesheetContract;
import standin.TimesheetProvider;

public class NfcActivityTest extends AppTest {

    /** Delivers the record that the main screen writes for the tag uuid, as the system does. */
    private static NfcActivity scan(String tagUuid) {
        MainActivity writer = Robolectric.buildActivity(MainActivity.class).get();
        // Only get() is called, so this activity is never created; it serves just to encode the
        // tag's path into a record.
        NdefMessage message = new NdefMessage(writer.buildRecord(TagEntry.withPath(tagUuid)));
        return scan(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("timesheet/tag")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message}));
    }

    private static NfcActivity scan(Intent intent) {
        NfcActivity nfc = Robolectric.buildActivity(NfcActivity.class, intent).create().get();
        // Every scan must finish the activity during create, whatever the outcome.
        assertTrue(nfc.isFinishing());
        return nfc;
    }

    @Test
    public void knownTagsStartOrPauseTheTimer() {
        TimesheetProvider.install("Alpha");
        addTag("a1b2", "Desk", 0, "Alpha");
        addTag("c3d4", "Car", 1, "Alpha");

        Intent timer = shadowOf(scan("a1b2")).getNextStartedService();
        assertEquals("com.example.apps.timesheet.TIMER", timer.getAction());
        assertEquals("com.example.apps.timesheet", timer.getPackage());
        // Action 0 starts the timer for the tag's project, addressed by the path built from the
        // project's uuid.
        assertEquals(TimesheetContract.projectPath(projectUuid("Alpha")), timer.getData());

        Intent pause = shadowOf(scan("c3d4")).getNextStartedService();
        assertEquals("com.example.apps.timesheet.PAUSE", pause.getAction());
        assertEquals("com.example.apps.timesheet", pause.getPackage());
        // Action 1 pauses and carries no project data.
        assertNull(pause.getData());
    }

    @Test
    public void anUnknownTagIsMadeForTheFirstProjectByTitleAndOpened() {
        // Beta is installed before Alpha, yet the new tag gets Alpha: the first project is taken
        // by title, not by insertion order.
        TimesheetProvider.install("Beta", "Alpha");
        Intent edit = shadowOf(scan("e5f6")).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(TagEntry.withPath("e5f6"), edit.getData());
        try (Cursor tag = resolver().query(edit.getData(), null, null, null, null)) {
            assertTrue(tag.moveToFirst());
            // The default name is "Tag " plus the first three characters of the uuid, so e5f6
            // gives "Tag e5f"; the default action is 0.
            assertEquals("Tag e5f", tag.getString(tag.getColumnIndex("tag_name")));
            assertEquals(0, tag.getInt(tag.getColumnIndex("tag_action")));
            assertEquals(projectUuid("Alpha"), tag.getString(tag.getColumnIndex("project_uuid")));
        }
    }

    @Test
    public void toastsWithoutTimesheetOrProjectsAndLogsABadRecord() {
        NfcActivity nfc = scan("e5f6");
        assertEquals(nfc.getString(R.string.toast_no_timesheet), ShadowToast.getTextOfLatestToast());

        // From here the timesheet provider is present but holds no projects.
        TimesheetProvider.install();
        scan("e5f6");
        assertEquals(nfc.getString(R.string.toast_no_projects), ShadowToast.getTextOfLatestToast());

        // An NDEF intent with no messages extra is logged as an encoding error, and the activity
        // still finishes.
        scan(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)); // with no message
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                log -> log.type == Log.ERROR && log.msg.startsWith("Encoding Error")));
    }
}
