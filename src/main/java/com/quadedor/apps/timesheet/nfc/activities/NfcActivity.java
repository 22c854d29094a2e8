/*
 * Headless activity for NDEF-discovered intents that turns each record's payload into a tag uuid
 * and acts on the stored tag. A known tag's tag_action starts or pauses the timesheet timer for
 * its project. An unknown tag is inserted, linked to the first project by title, and its editor is
 * opened. Every record of every message is handled, each in its own try, and the activity finishes
 * in onCreate without a layout.
 */
package com.quadedor.apps.timesheet.nfc.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import app.timesheet.provider.TimesheetContract;
import app.timesheet.provider.columns.ProjectColumns;
import app.timesheet.nfc.data.NfcContract.TagEntry;
import app.nfc.intents.Navigator;
import com.quadedor.apps.timesheet.nfc.R;
import timber.log.Timber;

/**
 * NfcActivity
 *
 * Launches timesheet project via nfc
 */
public class NfcActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Any other action skips straight to finish.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            NdefMessage[] msgs = parseNdefMessages(intent);
            for (NdefMessage msg : msgs) {
                NdefRecord[] records = msg.getRecords();
                for (NdefRecord record : records) {
                    // The try is per record, so one unreadable record does not stop the records
                    // after it.
                    try {
                        byte[] payload = record.getPayload();
                        /*
                         * payload[0] contains the "Status Byte Encodings" field, per the
                         * NFC Forum "Text Record Type Definition" section 3.2.1.
                         *
                         * bit7 is the Text Encoding Field.
                         *
                         * if (Bit_7 == 0): The text is encoded in UTF-8 if (Bit_7 == 1):
                         * The text is encoded in UTF-16
                         *
                         * Bit_6 is reserved for future use and must be set to zero.
                         *
                         * Bits 5 to 0 are the length of the IANA language code.
                         */
                        String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
                        // For a payload written by MainActivity, the status byte is 2, so the uuid
                        // string starts at index 3 and runs to the end.
                        int languageCodeLength = payload[0] & 0077;
                        // Turns the decoded uuid into the content URI of that single tag.
                        Uri tagUri = TagEntry.withPath(new String(payload, languageCodeLength + 1,
                                payload.length - languageCodeLength - 1, textEncoding));

                        Cursor c = getContentResolver().query(
                                tagUri,
                                TagCursorColumns.PROJECTION,
                                null,
                                null,
                                null);
                        // An empty or null cursor means no stored tag has this uuid.
                        if (c != null && c.moveToFirst()) {
                            // tag exists
                            int tagAction = c.getInt(TagCursorColumns.COLUMN_IDX_TAG_ACTION);
                            Uri projectUri =
                                    TimesheetContract.projectPath(c.getString(TagCursorColumns.COLUMN_IDX_PROJECT_UUID));
                            // tag_action 1 pauses the timer; 0 and any other value start it with
                            // the tag's project URI.
                            switch (tagAction) {
                                case 0: {
                                    Navigator.startTimerWithData(this, projectUri);
                                    break;
                                }
                                case 1: {
                                    Navigator.pauseTimer(this);
                                    break;
                                }
                                default:
                                    Navigator.startTimerWithData(this, projectUri);
                            }
                            c.close();
                        } else {
                            // tag does not exist
                            if (c != null) {
                                c.close();
                            }
                            // A null cursor here means the projects provider is not reachable,
                            // which is read as the timesheet app being absent.
                            c = getContentResolver().query(
                                    TimesheetContract.PROJECTS_URI,
                                    ProjectColumns.COLUMNS,
                                    "deleted=0",
                                    null,
                                    "project_title asc");
                            if (c != null) {
                                // timesheet available
                                if (c.moveToFirst()) {
                                    // create tag
                                    ContentValues values = new ContentValues();
                                    values.put("tag_uuid", TagEntry.getTagUuid(tagUri));
                                    // The default name is "Tag " plus the first three uuid
                                    // characters. A uuid under three characters throws here and is
                                    // only logged by the catch below.
                                    values.put("tag_name",
                                            "Tag " + TagEntry.getTagUuid(tagUri).substring(0, 3));
                                    // New tags default to action 0, which starts the timer.
                                    values.put("tag_action", 0);
                                    // Takes column 1 of the alphabetically first live project as
                                    // the link.
                                    values.put("project_uuid",
                                            c.getString(1));
                                    // edit tag
                                    Uri newTagUri =
                                            getContentResolver().insert(TagEntry.CONTENT_URI, values);
                                    // The editor is opened on the URI the insert returned, so the
                                    // user can rename the tag or change its project.
                                    Navigator.startEditTag(this, newTagUri);
                                } else {
                                    Toast.makeText(this, R.string.toast_no_projects,
                                            Toast.LENGTH_LONG).show();
                                }
                                c.close();
                            } else {
                                // no timesheet
                                Toast.makeText(this, R.string.toast_no_timesheet,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception exception) {
                        Timber.e(exception, "Encoding Error");
                    }
                }
            }
        }
        // Runs on every path, so this activity never stays on screen.
        finish();
    }

    /**
     * Parse nfc intent for nfc messages
     */
    public final NdefMessage[] parseNdefMessages(Intent intent) {
        // Parse the intent
        String action = intent.getAction();
        // Three outcomes: an NDEF intent with messages returns them cast, an NDEF intent without
        // the extra returns one message holding a single empty TNF_UNKNOWN record, and any other
        // action returns an empty array. The empty record's payload has no byte 0, so onCreate's
        // catch logs it.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                NdefMessage[] ndefMessages = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    ndefMessages[i] = (NdefMessage) rawMsgs[i];
                }
                return ndefMessages;
            }
        } else {
            Timber.w("Unknown intent %s", intent);
            return new NdefMessage[0];
        }
        // Unknown tag type
        byte[] empty = new byte[0];
        byte[] id = new byte[0];
        NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, id, empty);
        NdefMessage msg = new NdefMessage(new NdefRecord[]{
                record
        });
        return new NdefMessage[]{
                msg
        };
    }

    /**
     * Differs from MainActivity's projection by adding tag_action. The two indices must match
     * their positions here, 3 and 4.
     */
    public interface TagCursorColumns {

        String[] PROJECTION = new String[]{"_id", "tag_uuid",
                "tag_name", "tag_action",
                "project_uuid"};

        int COLUMN_IDX_TAG_ACTION = 3;

        int COLUMN_IDX_PROJECT_UUID = 4;
    }

}
