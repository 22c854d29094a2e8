package app.timesheet.provider;

import android.net.Uri;

/**
 * API contract for the Timesheets content provider. This contract
 * defines the supported URIs.
 */
public abstract class TimesheetContract {

    /**
     * Every URI in this contract is built from this authority, so changing it changes them all.
     */
    public static final Uri BASE_URI = Uri.parse("content://com.example.apps.timesheet");

    public static final Uri PROJECTS_URI = BASE_URI.buildUpon().appendPath("projects").build();

    // The other table URIs are built here but not kept.
    static {
        BASE_URI.buildUpon().appendPath("tasks").build();
        BASE_URI.buildUpon().appendPath("tags").build();
        BASE_URI.buildUpon().appendPath("breaks").build();
        BASE_URI.buildUpon().appendPath("expenses").build();
        BASE_URI.buildUpon().appendPath("notes").build();
        BASE_URI.buildUpon().appendPath("rates").build();
        BASE_URI.buildUpon().appendPath("task_tags").build();
        BASE_URI.buildUpon().appendPath("automations").build();
        BASE_URI.buildUpon().appendPath("teams").build();
        BASE_URI.buildUpon().appendPath("teammembers").build();
        BASE_URI.buildUpon().appendPath("projectmembers").build();
    }

    /**
     * Returns {@code uri} with the specified {@code pathSegment} appended.
     *
     * @param uri         The Timesheet {@code Uri} to append to.
     * @param pathSegment A new {@code path} to append.
     * @return Returns an updated uri.
     */
    public static Uri withPath(Uri uri, String pathSegment) {
        // appendPath encodes the segment, so a value containing "/" stays one segment instead of
        // adding a level.
        return uri.buildUpon().appendPath(pathSegment).build();
    }

    static public Uri projectPath(String suffix) {
        return withPath(PROJECTS_URI, suffix);
    }

}
