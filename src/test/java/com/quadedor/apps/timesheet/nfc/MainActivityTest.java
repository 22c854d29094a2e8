/*
 * Checks the main screen: which of its four cards shows as the timesheet provider, its projects
 * and the stored tags change, what a scanned tag does, where the buttons and menu items lead, and
 * what the project button does without the timesheet app. Each data change is followed by pause
 * and resume so that the activity re-reads its state.
 */
package com.quadedor.apps.timesheet.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.quadedor.apps.timesheet.nfc.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.timesheet.provider.TimesheetContract;
import standin.NfcTag;
import standin.TimesheetProvider;

public class MainActivityTest extends AppTest {

    /**
     * Passes only when card is the one visible view among the four layouts, with every other
     * layout not visible.
     */
    private static void assertOnlyCard(MainActivity main, View card) {
        for (View each : new View[]{main.timesheetLayout, main.tagLayout, main.readLayout,
                main.writeLayout}) {
            assertEquals(each == card, each.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void showsTheCardOfItsState() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertOnlyCard(main, main.timesheetLayout); // no timesheet app

        TimesheetProvider.install();
        ContentValues project = new ContentValues();
        project.put("project_title", "Alpha");
        // A project marked deleted does not count, so the timesheet card stays up.
        project.put("deleted", 1);
        resolver().insert(TimesheetContract.PROJECTS_URI, project);
        controller.pause().resume();
        assertOnlyCard(main, main.timesheetLayout);

        project.put("deleted", 0);
        // The same values with deleted set to 0 add a live project, which moves the screen to the
        // tag card because there are still no tags.
        resolver().insert(TimesheetContract.PROJECTS_URI, project);
        controller.pause().resume();
        assertOnlyCard(main, main.tagLayout);

        // With a project and a tag stored, the read card shows.
        addTag("a1b2", "Desk", 0, "Alpha");
        controller.pause().resume();
        assertOnlyCard(main, main.readLayout);

        // A tag delivered as a new intent switches the screen to the write card and vibrates the
        // device.
        controller.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, NfcTag.ndef(1, true, 100))).resume();
        assertOnlyCard(main, main.writeLayout);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());

        // Holds the spinner's current cursor so the test can check that the next resume closes it
        // when fresh tags load.
        Cursor spinnerTags = main.tagAdapter.getCursor();
        controller.pause().resume(); // the scan is shown once
        assertOnlyCard(main, main.readLayout);
        assertTrue(spinnerTags.isClosed()); // the spinner's new tags replace the old
        spinnerTags = main.tagAdapter.getCursor();
        controller.pause().stop().destroy();
        assertTrue(spinnerTags.isClosed()); // and the last closes with the screen
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        TimesheetProvider.install("Alpha");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.projectButton.performClick();
        Intent projects = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, projects.getAction());
        assertEquals(TimesheetContract.PROJECTS_URI, projects.getData());

        main.tagButton.performClick();
        assertNewTag(shadowOf(main).getNextStartedActivity());
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_main_new_tag));
        assertNewTag(shadowOf(main).getNextStartedActivity());

        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_main_tags));
        Intent tags = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tags.getAction());
        assertEquals("vnd.android.cursor.dir/vnd.timesheet.nfc.tag", tags.getType());
    }

    @Test
    public void withoutTheTimesheetOpensItsStoreListingOrOnlyLogs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With activity checks on, an intent that nothing resolves fails instead of being
        // recorded, so the first click starts nothing and only logs an error.
        shadowOf(main.getApplication()).checkActivities(true);

        main.projectButton.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                log -> log.type == Log.ERROR && log.msg.startsWith("No Market available")));

        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.apps.timesheet"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.example.store";
        storeApp.activityInfo.name = "com.example.store.Details";
        // Once an activity is registered for the store details intent, the second click resolves,
        // and the started intent carries the same data URI.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        main.projectButton.performClick();
        assertEquals(store.getData(), shadowOf(main).getNextStartedActivity().getData());
    }
}
