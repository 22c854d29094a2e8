package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import app.timesheet.provider.TimesheetContract;
import app.timesheet.provider.columns.ProjectColumns;

/**
 * Stand-in for the timesheet app, another program: its projects provider (authority
 * com.example.apps.timesheet, path "projects"), a table with the ProjectColumns columns in
 * in-memory SQLite. A run that does not install it is a phone without the timesheet app.
 */
public class TimesheetProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider and adds a project for each title, in the order given. */
    public static void install(String... titles) {
        Robolectric.setupContentProvider(TimesheetProvider.class, "com.example.apps.timesheet");
        for (String title : titles) {
            ContentValues values = new ContentValues();
            values.put("project_title", title);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(TimesheetContract.PROJECTS_URI, values);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder sql = new StringBuilder("CREATE TABLE projects (_id INTEGER PRIMARY KEY");
        for (int i = 1; i < ProjectColumns.COLUMNS.length; i++) {
            sql.append(", ").append(ProjectColumns.COLUMNS[i]);
            sql.append(ProjectColumns.COLUMNS[i].equals("deleted") ? " INTEGER DEFAULT 0" : "");
        }
        db.execSQL(sql.append(")").toString());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query("projects", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Adds a project; one given without a uuid gets a random one. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values.getAsString("uuid") == null) {
            values.put("uuid", UUID.randomUUID().toString());
        }
        db.insertOrThrow("projects", null, values);
        return TimesheetContract.projectPath(values.getAsString("uuid"));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not change projects");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not delete projects");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
