/*
 * Static helpers that build the Intents linking this app to a separate timesheet app and to its
 * own tag screens. Timer start and pause go to a foreground service in the timesheet package. The
 * tag screens are resolved by action plus MIME type or content URI. openTimesheet falls back to a
 * store listing when nothing handles inserting into the projects URI.
 */
package app.nfc.intents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.timesheet.provider.TimesheetContract;
import androidx.core.content.ContextCompat;
import timber.log.Timber;

public class Navigator {

    public static void startTimerWithData(Context context, Uri data) {
        // The package is set so the action resolves to one app, which the platform requires for
        // starting a service by an action string.
        Intent intent = new Intent("com.example.apps.timesheet.TIMER");
        intent.setPackage("com.example.apps.timesheet");
        intent.setData(data);
        // startForegroundService is used instead of startService so the call is allowed while this
        // app is in the background on newer Android versions.
        ContextCompat.startForegroundService(context, intent);
    }

    public static void pauseTimer(Context context) {
        Intent intent = new Intent("com.example.apps.timesheet.PAUSE");
        intent.setPackage("com.example.apps.timesheet");
        ContextCompat.startForegroundService(context, intent);
    }

    public static void startInsertTag(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_INSERT);
        // REORDER_TO_FRONT brings an existing instance of the matching activity forward instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setType("vnd.android.cursor.dir/vnd.timesheet.nfc.tag");
        // No catch here, so an ActivityNotFoundException reaches the caller if no activity
        // declares this action and type.
        context.startActivity(intent);
    }

    public static void startEditTag(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        // With only a content URI set, resolution uses the MIME type the provider reports for that
        // URI.
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void startViewTags(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setType("vnd.android.cursor.dir/vnd.timesheet.nfc.tag");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void openTimesheet(Context context) {
        try {
            // Failure to resolve this insert is taken to mean the timesheet app is not installed.
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(TimesheetContract.PROJECTS_URI);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "Activity not found: Timesheet");
            // The nested catch takes any exception, so a missing store is logged and not thrown.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.example.apps.timesheet"));
                context.startActivity(i);
            } catch (Exception ex) {
                Timber.e(ex, "No Market available");
            }
        }
    }
}
