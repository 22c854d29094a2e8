/*
 * Shows each saved tag as a list row with its name and a line joining its action label and project
 * name. bindView reads the row by fixed cursor index, so the cursor it gets must use the column
 * order of TagColumns.COLUMNS. The constructor starts with no cursor, so the list stays empty
 * until one is given to the adapter.
 */
package app.timesheet.nfc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.timesheet.nfc.data.NfcContract;

import com.quadedor.apps.timesheet.nfc.R;

public class TagListAdapter extends SimpleCursorAdapter {

    public interface TagColumns {
        /**
         * The order here sets the indexes bindView reads: 2 is tag_name, 3 is tag_action and 4 is
         * project_name; moving a column breaks those reads.
         */
        String[] COLUMNS = new String[]{
                NfcContract.TagEntry._ID,
                NfcContract.TagEntry.COLUMN_NAME_TAG_UUID,
                NfcContract.TagEntry.COLUMN_NAME_TAG_NAME,
                NfcContract.TagEntry.COLUMN_NAME_TAG_ACTION,
                NfcContract.TagEntry.COLUMN_NAME_PROJECT_NAME,
                NfcContract.TagEntry.COLUMN_NAME_PROJECT_UUID,
        };
    }

    public TagListAdapter(Context context) {
        // The null cursor and the empty from/to arrays leave the base class no columns to map
        // itself, so all binding happens in bindView.
        super(context, R.layout.list_item_tag, null, new String[]{}, new int[]{}, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TextView name = view.findViewById(R.id.tag_name);
        final TextView description = view.findViewById(R.id.tag_description);

        // Index 3 is tag_action; a row left at the schema default of 0 gets the start/stop label.
        String action = mContext.getString(getActionLabel(cursor.getInt(3)));
        String projectName = cursor.getString(4);

        // For a project named "Alpha" the second line reads as the action label, then ": Alpha".
        final String desc = action + ": " + projectName;

        name.setText(cursor.getString(2));
        description.setText(desc);
    }

    // Action 1 pauses/resumes; any other value starts/stops.
    public final int getActionLabel(int type) {
        int label;
        switch (type) {
            case 1:
                label = R.string.action_pauseresume;
                break;
            default:
                label = R.string.action_startstop;
                break;
        }
        return label;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view adds the row to the parent itself.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_item_tag, parent, false);
    }
}
