/*
 * Covers writing a tag from the main screen. A discovered tag arrives as a new intent, a stored
 * tag is chosen in the spinner and written, and the result is checked on the tag itself, in a
 * toast and through the click sound. The written message is then scanned through the NFC activity,
 * so writing and reading are tested together. Each failure case must show its own toast and leave
 * the tag without a message.
 */
package com.quadedor.apps.timesheet.nfc;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;

import com.quadedor.apps.timesheet.nfc.activities.MainActivity;
import com.quadedor.apps.timesheet.nfc.activities.NfcActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.timesheet.provider.TimesheetContract;
import standin.NfcTag;
import standin.TimesheetProvider;

public class WriteTagTest extends AppTest {

    /**
     * Kept for the whole test, so every write reuses the same activity through pause and resume.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void mainScreenWithTwoTags() {
        TimesheetProvider.install("Alpha");
        addTag("a1b2", "Desk", 0, "Alpha");
        // Both tags use action 0, so whichever is written starts the timer when scanned.
        addTag("c3d4", "Car", 0, "Alpha");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Scans the tag with the main screen in front, and writes the tag at the given position. */
    private MainActivity write(Tag tag, int position) {
        // The new intent switches the screen to the write card, where the spinner and the write
        // button are used.
        controller.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)).resume();
        MainActivity main = controller.get();
        main.tagSpinner.setSelection(position);
        main.writeButton.performClick();
        // The write finishes asynchronously; the failure cases show that the read card returns
        // after a failure as well as after a success.
        settle(() -> main.readLayout.getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void writesTheChosenTagsRecordWhichThenStartsItsTimer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each media player as it is created, so the test can check that the success sound
        // started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Tag tag = NfcTag.ndef(1, true, 100);
        // Position 1 selects the second tag, c3d4.
        MainActivity main = write(tag, 1);

        NdefRecord record = NfcTag.messageOn(tag).getRecords()[0];
        assertEquals(NdefRecord.TNF_MIME_MEDIA, record.getTnf());
        assertEquals("timesheet/tag", new String(record.getType(), US_ASCII));
        assertArrayEquals("\2enc3d4".getBytes(US_ASCII), record.getPayload());
        assertEquals(main.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // The written message is scanned back without a MIME type on the intent, and the activity
        // still finds the tag and starts its project's timer.
        NfcActivity nfc = Robolectric.buildActivity(NfcActivity.class,
                new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(
                        NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{NfcTag.messageOn(tag)}))
                .create().get();
        Intent timer = shadowOf(nfc).getNextStartedService();
        assertEquals("com.example.apps.timesheet.TIMER", timer.getAction());
        assertEquals(TimesheetContract.projectPath(projectUuid("Alpha")), timer.getData());
    }

    @Test
    public void formatsABlankTagAndToastsWhyOthersFail() {
        Tag blank = NfcTag.blank(2, true);
        write(blank, 0);
        assertEquals(controller.get().getString(R.string.success),
                ShadowToast.getTextOfLatestToast());
        assertNotNull(NfcTag.messageOn(blank));

        // Each case pairs a tag with the toast its failed write must show; a failed write leaves
        // no message on the tag.
        Object[][] cases = {
                {NfcTag.ndef(3, false, 100), R.string.error_read_only},
                {NfcTag.ndef(4, true, 10), R.string.error_too_big},
                {NfcTag.blank(5, false), R.string.error_support},
        };
        for (Object[] each : cases) {
            Tag tag = (Tag) each[0];
            MainActivity main = write(tag, 0);
            assertEquals(main.getString((Integer) each[1]), ShadowToast.getTextOfLatestToast());
            assertNull(NfcTag.messageOn(tag));
        }
    }
}
