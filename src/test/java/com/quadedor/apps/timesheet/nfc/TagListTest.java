/*
 * Exercises the tag list screen with two stored tags: the row texts, opening a row in the editor,
 * the new-tag menu item and deleting every tag after confirmation. The @Before method installs one
 * project, adds the tags, starts the list and waits for its adapter to hold both rows, so each
 * test begins with loaded data.
 */
package com.quadedor.apps.timesheet.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quadedor.apps.timesheet.nfc.activities.TagListActivity;
import com.quadedor.apps.timesheet.nfc.fragments.TagListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.timesheet.nfc.data.NfcContract.TagEntry;
import standin.TimesheetProvider;

public class TagListTest extends AppTest {

    private TagListActivity activity;
    private TagListFragment list;

    @Before
    public void listOfTwoTags() {
        TimesheetProvider.install("Alpha");
        addTag("a1b2", "Desk", 0, "Alpha");
        addTag("c3d4", "Car", 1, "Alpha");
        activity = Robolectric.buildActivity(TagListActivity.class,
                new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/vnd.timesheet.nfc.tag"))
                .setup().get();
        list = (TagListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tag_list);
        // The list loads asynchronously; without this wait the adapter could still be empty.
        settle(() -> list.adapter.getCount() == 2);
    }

    private String text(int position, int id) {
        // Builds the row view straight from the adapter instead of reading the list's laid-out
        // children.
        View row = list.adapter.getView(position, null, list.getListView());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachTagAndOpensItsEditor() {
        assertEquals(activity.getString(R.string.tags), activity.getSupportActionBar().getTitle());
        assertEquals("Desk", text(0, R.id.tag_name));
        // The description joins the action label and the project name: action 0 reads as
        // "Start/stop" and action 1 as "Pause/resume".
        assertEquals("Start/stop: Alpha", text(0, R.id.tag_description));
        assertEquals("Car", text(1, R.id.tag_name));
        assertEquals("Pause/resume: Alpha", text(1, R.id.tag_description));

        // Clicking position 1 opens the editor on that tag's single-tag URI, here c3d4.
        shadowOf(list.getListView()).performItemClick(1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(TagEntry.withPath("c3d4"), edit.getData());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_tag_new));
        assertNewTag(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletesAllTagsOnceConfirmed() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_tag_delete_all));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_tag_delete_all),
                shadowOf(dialog).getMessage());
        // Tags are deleted only after confirming; the list then empties and shows its empty view's
        // text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        settle(() -> list.adapter.getCount() == 0);
        assertEquals(activity.getString(R.string.toast_tag_deleted_all),
                ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.empty),
                ((TextView) list.getListView().getEmptyView()).getText().toString());
    }
}
