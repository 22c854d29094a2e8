/*
 * Drives the tag editor screen. It loads projects from the timesheet provider into a spinner and
 * fills the form from an existing tag when opened to edit. It saves through the menu, deletes
 * after a confirmation dialog and refuses a blank name. Without projects it shows a card that
 * leads to project creation. Loading and saving run asynchronously, so each step waits with settle
 * for the adapter count, the form fields, the activity finishing or the stored row.
 */
package com.quadedor.apps.timesheet.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.quadedor.apps.timesheet.nfc.activities.TagEditActivity;
import com.quadedor.apps.timesheet.nfc.fragments.TagEditFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.timesheet.nfc.data.NfcContract.TagEntry;
import app.timesheet.provider.TimesheetContract;
import standin.TimesheetProvider;

public class TagEditTest extends AppTest {

    /**
     * Opens the editor on a new tag, using the tag list MIME type.
     */
    private static final Intent INSERT = new Intent(Intent.ACTION_INSERT)
            .setType("vnd.android.cursor.dir/vnd.timesheet.nfc.tag");

    /**
     * Set by open, so save() and the assertions always reach the most recently opened activity.
     */
    private TagEditActivity activity;

    private TagEditFragment open(Intent intent) {
        activity = Robolectric.buildActivity(TagEditActivity.class, intent).setup().get();
        // The editor fragment is found by its container id in the activity's layout.
        return (TagEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tag_edit);
    }

    /** The first stored tag's name, action, project name and uuid; none without tags. */
    private static List<String> firstTag() {
        List<String> tag = new ArrayList<>();
        try (Cursor c = resolver().query(TagEntry.CONTENT_URI,
                new String[]{"tag_name", "tag_action", "project_name", "project_uuid"}, null, null, null)) {
            // moveToFirst is checked on each pass, so an empty table leaves the list empty.
            // Otherwise the four columns of the first row are read as strings, tag_action
            // included.
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
                tag.add(c.getString(i));
            }
        }
        return tag;
    }

    private void save() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_tag_save));
        // Waits until the save closes the screen; callers then wait separately for the stored row.
        settle(() -> activity.isFinishing());
    }

    @Test
    public void savesANewTag() {
        TimesheetProvider.install("Beta", "Alpha");
        TagEditFragment editor = open(INSERT);
        // Two loaded projects mean the project spinner has rows to select.
        settle(() -> editor.adapter.getCount() == 2);
        assertEquals(activity.getString(R.string.new_tag), activity.getSupportActionBar().getTitle());
        assertTrue(editor.hasOptionsMenu());

        editor.nameEdit.setText("Desk");
        editor.actionSpinner.setSelection(1);
        editor.projectSpinner.setSelection(1); // Beta: the projects come by title
        save();
        settle(() -> !firstTag().isEmpty());
        // Action position 1 is stored as "1", and both the project's title and its uuid are
        // stored.
        assertEquals(List.of("Desk", "1", "Beta", projectUuid("Beta")), firstTag());
    }

    @Test
    public void editsAndDeletesATag() {
        TimesheetProvider.install("Alpha", "Beta");
        Uri uri = addTag("a1b2", "Desk", 1, "Beta");
        TagEditFragment editor = open(new Intent(Intent.ACTION_EDIT, uri));
        // Waits until the tag's row has filled the form, including the project spinner on Beta,
        // which is position 1 of the title-ordered projects.
        settle(() -> "Desk".equals(editor.nameEdit.getText().toString())
                && editor.projectSpinner.getSelectedItemPosition() == 1);
        assertEquals(activity.getString(R.string.edit_tag), activity.getSupportActionBar().getTitle());
        assertEquals(1, editor.actionSpinner.getSelectedItemPosition());

        editor.nameEdit.setText("Car");
        save();
        settle(() -> firstTag().contains("Car"));

        // Reopening the same URI gives a fresh activity, which the delete steps below use.
        open(new Intent(Intent.ACTION_EDIT, uri));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_tag_delete));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog deletes the tag and closes the editor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> activity.isFinishing());
        assertTrue(firstTag().isEmpty());
        assertEquals(activity.getString(R.string.toast_tag_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankNameSavesNothing() {
        TimesheetProvider.install("Alpha");
        TagEditFragment editor = open(INSERT);
        settle(() -> editor.adapter.getCount() == 1);
        // A name of whitespace only counts as blank.
        editor.nameEdit.setText("  ");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_tag_save));

        assertEquals(activity.getString(R.string.toast_name_required), ShadowToast.getTextOfLatestToast());
        // The save is refused in place: the screen stays open and nothing is stored.
        assertFalse(activity.isFinishing());
        assertTrue(firstTag().isEmpty());
    }

    @Test
    public void withoutProjectsShowsTheTimesheetCard() {
        TimesheetProvider.install();
        TagEditFragment editor = open(INSERT);
        settle(() -> editor.timesheetCard.getVisibility() == View.VISIBLE);
        // Without projects the form is hidden and no options menu is offered, so nothing can be
        // saved.
        assertEquals(View.GONE, editor.tagForm.getVisibility());
        assertFalse(editor.hasOptionsMenu());

        editor.projectButton.performClick();
        Intent projects = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, projects.getAction());
        assertEquals(TimesheetContract.PROJECTS_URI, projects.getData());
    }
}
