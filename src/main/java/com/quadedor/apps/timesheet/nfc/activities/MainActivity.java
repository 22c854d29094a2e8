/*
 * Home screen that shows one of four cards based on provider contents, holds NFC foreground
 * dispatch while visible, and writes a chosen stored tag's uuid to a physical tag. onResume runs
 * updateLayout. No projects gives the timesheet card and no tags gives the tag card. Otherwise it
 * shows the read card, or the write card if a TAG_DISCOVERED intent just came through onNewIntent.
 * The write button builds an NDEF record from the spinner selection and the tag in the current
 * intent. WriteTagTask writes it off the main thread, then toasts and returns to the read card.
 */
package com.quadedor.apps.timesheet.nfc.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import app.timesheet.provider.TimesheetContract;
import app.timesheet.provider.columns.ProjectColumns;
import app.timesheet.nfc.data.NfcContract.TagEntry;
import app.nfc.intents.Navigator;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.quadedor.apps.timesheet.nfc.R;
import com.quadedor.apps.timesheet.nfc.activities.base.BaseActivity;
import timber.log.Timber;

import java.io.UnsupportedEncodingException;

/**
 * MainActivity
 */
public class MainActivity extends BaseActivity {

    /**
     * The device's default adapter, switched on in onResume and off in onPause.
     */
    public NfcAdapter nfcAdapter;
    public PendingIntent pendingIntent;
    public IntentFilter[] intentFilters;
    public String[][] techLists;
    public MaterialButton projectButton;
    public MaterialButton tagButton;
    public MaterialButton writeButton;
    public Spinner tagSpinner;
    public SimpleCursorAdapter tagAdapter;
    public MaterialCardView timesheetLayout;
    public MaterialCardView writeLayout;
    public MaterialCardView readLayout;
    public MaterialCardView tagLayout;

    /**
     * Set only by onNewIntent and cleared at the end of every updateLayout, so the write card
     * shows only on the first layout pass after a newly delivered tag.
     */
    public boolean tagDiscovered = false;
    /**
     * Shared by refreshTagSpinner and updateLayout, and each one overwrites it with its own query.
     */
    public Cursor tagCursor;
    public Uri projectsUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Fetched once and reused for every dispatch enable and disable.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        timesheetLayout = findViewById(R.id.timesheetLayout);
        writeLayout = findViewById(R.id.writeLayout);
        readLayout = findViewById(R.id.readLayout);
        tagLayout = findViewById(R.id.tagLayout);

        projectButton = findViewById(R.id.btn_project);
        projectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTimesheet();
            }
        });
        tagButton = findViewById(R.id.btn_tag);
        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startInsertTag(MainActivity.this);
            }
        });

        writeButton = findViewById(R.id.btn_write);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeSelectedTag();
            }
        });


        tagSpinner = findViewById(R.id.tagSpinner);

        projectsUri = TimesheetContract.PROJECTS_URI;
        // Starts with no cursor and binds the tag_name column to R.id.text. Flags 0 registers no
        // content observer, so the list is only reloaded by refreshTagSpinner on each resume.
        tagAdapter = new SimpleCursorAdapter(
                this,
                R.layout.spinner_item,
                null,
                new String[]{"tag_name"},
                new int[]{R.id.text},
                0);
        // The drop-down rows use a separate layout from the closed spinner.
        tagAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        tagSpinner.setAdapter(tagAdapter);

        // Create a generic PendingIntent that will be deliver to this activity.
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Setup intent filters for NDEF and tag dispatches
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // This local shadows the tagDiscovered field only inside onCreate; the field is untouched
        // here.
        IntentFilter tagDiscovered = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        // Listing both the NDEF and the plain tag action lets this screen catch any tag while it
        // is in front.
        intentFilters = new IntentFilter[]{ndef, tagDiscovered};

        // Setup a tech list for all NfcF tags
        techLists = new String[][]{new String[]{NfcF.class.getName()}};

        // Sets a first card before the first resume, which runs updateLayout again.
        updateLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because updateLayout and writeSelectedTag read the tag through
        // getIntent. Without it they would still see the launch intent.
        setIntent(intent);
        // The platform calls onNewIntent before the following onResume, so this flag is set when
        // updateLayout runs there.
        tagDiscovered = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items open tag screens in the tag screens' own task order; other items fall
        // through to the base class.
        switch (item.getItemId()) {
            case R.id.menu_main_new_tag:
                Navigator.startInsertTag(MainActivity.this);
                return true;
            case R.id.menu_main_tags:
                Navigator.startViewTags(MainActivity.this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Foreground dispatch must be turned off before the activity leaves the foreground.
        super.onPause();
        // disable foreground dispatch as we are no longer visible
        nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is chosen before dispatch is enabled and the spinner reloads, so a pending
        // tag intent decides the card first.
        updateLayout();
        // enable foreground dispatch as we are visible
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
        refreshTagSpinner();
    }

    @Override
    public void onDestroy() {
        // The spinner's last cursor, which no resume replaces, is closed with the screen.
        tagAdapter.changeCursor(null);
        super.onDestroy();
    }

    public final void playClick() {
        // A new player is made for each click and released on completion, so players do not pile
        // up across writes.
        MediaPlayer player = MediaPlayer.create(this, R.raw.click);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    public void launchTimesheet() {
        Navigator.openTimesheet(this);
    }

    public final void refreshTagSpinner() {
        // Reads all tags unfiltered and unsorted with MainActivity's own four-column projection.
        tagCursor = getContentResolver().query(
                TagEntry.CONTENT_URI,
                TagCursorColumns.PROJECTION,
                null,
                null,
                null);

        if (tagAdapter != null && tagCursor != null) {
            // changeCursor closes the adapter's previous cursor, so each resume frees the last
            // spinner cursor.
            tagAdapter.changeCursor(tagCursor);
        }
    }

    public final void updateLayout() {
        // Only projects with deleted=0 count toward choosing a card.
        Cursor c = getContentResolver().query(
                projectsUri,
                ProjectColumns.COLUMNS,
                "deleted=0",
                null,
                "project_title asc");
        // For example, two live projects and zero tags leads to the tag card, and two projects
        // with three tags leads to the read or write card.
        if (c != null && c.getCount() > 0) {
            tagCursor = getContentResolver().query(
                    TagEntry.CONTENT_URI,
                    TagCursorColumns.PROJECTION,
                    null,
                    null,
                    null);
            if (tagCursor != null && tagCursor.getCount() > 0) {
                // tag newly discovered: show write layout; otherwise show read layout
                if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction())) {
                    if (tagDiscovered) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            // Vibrates for 200 ms as the write card appears.
                            vibrator.vibrate(200);
                        }
                        showWriteLayout();
                    } else {
                        showReadLayout();
                    }
                } else {
                    showReadLayout();
                }
            } else {
                showTagLayout();
            }
            // The tagCursor field is reused: this query's cursor is closed here, while the
            // cursor from refreshTagSpinner stays with the adapter until the next one replaces it.
            tagCursor.close();
            c.close();
        } else {
            if (c != null) {
                c.close();
            }
            showTimesheetLayout();
        }
        // Cleared on every path, so a later resume without a new intent falls back to the read
        // card.
        tagDiscovered = false;
    }

    /**
     * Each show method hides the other three cards, so exactly one card is visible after any of
     * them.
     */
    public final void showTimesheetLayout() {
        readLayout.setVisibility(View.GONE);
        tagLayout.setVisibility(View.GONE);
        writeLayout.setVisibility(View.GONE);
        timesheetLayout.setVisibility(View.VISIBLE);
    }

    public final void showReadLayout() {
        timesheetLayout.setVisibility(View.GONE);
        tagLayout.setVisibility(View.GONE);
        writeLayout.setVisibility(View.GONE);
        readLayout.setVisibility(View.VISIBLE);
    }

    public final void showTagLayout() {
        readLayout.setVisibility(View.GONE);
        timesheetLayout.setVisibility(View.GONE);
        writeLayout.setVisibility(View.GONE);
        tagLayout.setVisibility(View.VISIBLE);
    }

    public final void showWriteLayout() {
        readLayout.setVisibility(View.GONE);
        timesheetLayout.setVisibility(View.GONE);
        tagLayout.setVisibility(View.GONE);
        writeLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Methods for writing NFC Tags
     */
    public void writeSelectedTag() {
        // getSelectedItemPosition returns -1 when nothing is selected, and the upper bound guards
        // against a cursor that shrank.
        int position = tagSpinner.getSelectedItemPosition();
        if (-1 < position && position < tagAdapter.getCount()) {
            // Column 1 of TagCursorColumns.PROJECTION is "tag_uuid".
            String tagUuid = ((Cursor) tagAdapter.getItem(position)).getString(1);
            // The tag comes from the intent stored by onNewIntent.
            Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
            NdefRecord[] msgRecords = new NdefRecord[1];
            // The uuid is wrapped into a tag URI here and pulled back out of it by buildRecord.
            msgRecords[0] = buildRecord(TagEntry.withPath(tagUuid));
            NdefMessage ndefMessage = new NdefMessage(msgRecords);
            writeTag(tag, ndefMessage);
        }
    }

    public final void writeTag(Tag tag, NdefMessage message) {
        // The write runs on a background thread because tag I/O blocks.
        new WriteTagTask(this, message, tag).execute();
    }


    /**
     * Creates NdefRecord for writing tag
     */
    public final NdefRecord buildRecord(Uri tagUri) {
        // The uuid is encoded with the platform default charset, while the language code below
        // uses US-ASCII.
        byte[] uuidBytes = TagEntry.getTagUuid(tagUri).getBytes();
        byte[] langBytes = null;
        byte[] mimeBytes = null;

        try {
            // US-ASCII is a charset every Java platform must support, so the catch is not expected
            // to run.
            langBytes = "en".getBytes("US-ASCII");
            mimeBytes = "timesheet/tag".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With "en" the layout is one status byte holding 2, then 'e' and 'n', then the uuid from
        // index 3. A 36-byte uuid gives 39 bytes.
        byte[] data = new byte[1 + langBytes.length + uuidBytes.length];

        // Status byte
        data[0] = (byte) langBytes.length;

        // language code
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);

        // payload
        System.arraycopy(uuidBytes, 0, data, 1 + langBytes.length, uuidBytes.length);

        // A MIME record of type "timesheet/tag" with an empty id. Its payload follows the
        // text-record layout that NfcActivity decodes, with bit 7 clear, so it is read back as
        // UTF-8.
        return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], data);
    }

    /**
     * Write operation as background thread
     */
    public class WriteTagTask extends AsyncTask<Void, Void, Void> {

        /**
         * The task holds the activity for toasts, the message to write and the target tag.
         */
        public Activity activity;
        public NdefMessage message;
        public Tag tag = null;
        /**
         * Zero means success. Each failure path sets a string resource that onPostExecute shows on
         * the main thread.
         */
        public int errorResId = 0;

        public WriteTagTask(Activity activity, NdefMessage message, Tag tag) {
            this.activity = activity;
            this.message = message;
            this.tag = tag;
        }

        @Override
        public Void doInBackground(Void... params) {

            // The size is taken before connecting, for the capacity check below.
            int messageSize = message.toByteArray().length;

            try {
                // Ndef.get returns null for a tag not yet NDEF-formatted. Such a tag is formatted
                // and written in one step if it supports NdefFormatable.
                Ndef ndef = Ndef.get(tag);
                if (ndef == null) {
                    NdefFormatable format = NdefFormatable.get(tag);
                    if (format != null) {
                        try {
                            format.connect();
                            try {
                                format.format(message);
                            } catch (Exception e) {
                                errorResId = R.string.error_format;
                            }

                        } catch (Exception e) {
                            errorResId = R.string.error_connect;
                        } finally {
                            // A failure from close itself reaches the outer catch and becomes the
                            // generic error.
                            format.close();
                        }
                    } else {
                        errorResId = R.string.error_support;
                    }
                } else {
                    // A connect failure here is outside the inner try, so it ends in the outer
                    // catch as the generic error rather than error_connect.
                    ndef.connect();
                    try {
                        // The read-only check comes before the size check, so a full, locked tag
                        // reports read-only.
                        if (!ndef.isWritable()) {
                            errorResId = R.string.error_read_only;
                        } else if (ndef.getMaxSize() < messageSize) {
                            errorResId = R.string.error_too_big;
                        } else {
                            ndef.writeNdefMessage(message);
                        }
                    } catch (Exception e) {
                        // Any I/O failure after connecting, including during the write, reports
                        // error_connect.
                        errorResId = R.string.error_connect;
                    } finally {
                        ndef.close();
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "Exception when writing tag");
                errorResId = R.string.error;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so toasts and the click sound are started
            // from here.
            if (errorResId != 0) {
                Toast.makeText(activity, errorResId, Toast.LENGTH_SHORT).show();
            } else {
                playClick();
                Toast.makeText(activity, R.string.success, Toast.LENGTH_SHORT).show();
            }
            // Returns to the read card whether the write succeeded or failed.
            showReadLayout();
        }
    }

    /**
     * Tag cursor columns
     */
    public interface TagCursorColumns {

        /**
         * Index 1, tag_uuid, is what writeSelectedTag reads, and tag_name feeds the spinner.
         * CursorAdapter requires the _id column.
         */
        String[] PROJECTION = new String[]{"_id", "tag_uuid",
                "tag_name", "project_uuid"};
    }

}
