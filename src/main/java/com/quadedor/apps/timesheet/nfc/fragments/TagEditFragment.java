/*
 * Screen for creating or editing one tag; the hosting activity's intent gives the action and, for
 * an edit, the tag's URI. A project loader fills the spinner and decides whether the form or a
 * card with a button that opens the timesheet via Navigator is shown; for an edit a second loader
 * reads the tag row, fills the name and action fields and selects its project. Saving writes a
 * ContentValues row through the TagQueryHandler, as an insert on the collection URI or an update
 * on the intent's URI, then closes the activity. Deletion goes through a confirm dialog, and the
 * handler's onDeleted callback closes the screen.
 */
package com.quadedor.apps.timesheet.nfc.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.timesheet.provider.TimesheetContract;
import app.timesheet.provider.columns.ProjectColumns;
import app.timesheet.nfc.adapter.TagListAdapter;
import app.timesheet.nfc.data.NfcContract;
import app.timesheet.nfc.data.util.TagQueryHandler;
import app.nfc.intents.Navigator;
import app.timesheet.nfc.ui.base.BaseActionBarFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.quadedor.apps.timesheet.nfc.R;

public class TagEditFragment extends BaseActionBarFragment
        implements TagQueryHandler.TagQueryCallback, LoaderManager.LoaderCallbacks<Cursor> {

    public TagQueryHandler queryHandler;

    public Uri uri;
    public Intent intent;
    public String action;
    /**
     * Uuid of the tag's project, set only when the tag row loads; null for a new tag.
     */
    public String projectUuid;

    public LinearLayout tagForm;
    public MaterialCardView timesheetCard;
    public MaterialButton projectButton;

    public EditText nameEdit;
    public Spinner actionSpinner;
    public Spinner projectSpinner;

    public SimpleCursorAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Action and data must be read before initLoaders, which picks the title and loaders from
        // action, and before onCreateLoader, which queries uri.
        intent = requireActivity().getIntent();
        action = intent.getAction();
        uri = intent.getData();

        // The views come from onCreateView, which runs first; the adapter must exist before
        // initLoaders because a finished project load swaps its cursor.
        setupProjectButton();
        createQueryHandler();
        setupProjectSpinner();
        initLoaders();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tag_edit, container, false);

        tagForm = root.findViewById(R.id.tag_form);
        timesheetCard = root.findViewById(R.id.timesheet);
        nameEdit = root.findViewById(R.id.tag_name);
        actionSpinner = root.findViewById(R.id.action_spinner);
        projectSpinner = root.findViewById(R.id.project_spinner);
        projectButton = root.findViewById(R.id.btn_project);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit, menu);
        // Delete is offered only for ACTION_EDIT; the menu as a whole appears only once
        // setProjectsEnabled(true) has turned options on.
        menu.findItem(R.id.menu_tag_delete)
                .setVisible(Intent.ACTION_EDIT.equals(action));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_tag_save :
                saveTag();
                return true;

            case R.id.menu_tag_delete:
                confirmDelete();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onQueried(int token, Object cookie, Cursor result) { }

    @Override
    public void onDeleted(int token, Object cookie, int result) {
        // Closes the screen after a delete whatever the row count in result.
        requireActivity().finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Loader 0 reads the tag at the intent's URI with the list's columns; ids 1 and 2 both
        // read projects with deleted=0, sorted by title.
        switch (id) {
            case 0:
                return new CursorLoader(requireActivity(), uri, TagListAdapter.TagColumns.COLUMNS, null, null, null);
            case 1:
                return new CursorLoader(
                        requireActivity(),
                        TimesheetContract.PROJECTS_URI,
                        ProjectColumns.COLUMNS, "deleted=0",
                        null,
                        "project_title asc");
            case 2:
            default:
                return new CursorLoader(
                        requireActivity(),
                        TimesheetContract.PROJECTS_URI,
                        ProjectColumns.COLUMNS, "deleted=0",
                        null,
                        "project_title asc");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results from any id other than 0 and 1 are ignored.
        switch(loader.getId()) {
            case 0:
                populateForm(cursor);
                break;

            case 1:
                showProjects(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }

    private void initLoaders() {
        // The project loader starts for every action, the tag loader only for ACTION_EDIT; on
        // insert projectUuid stays null, so selectProject matches no row and the spinner keeps its
        // default position.
        LoaderManager.getInstance(this).initLoader(1, null, this);

        if (Intent.ACTION_EDIT.equals(action)) {
            setTitleRes(R.string.edit_tag);
            LoaderManager.getInstance(this).initLoader(0, null, this);
        } else {
            setTitleRes(R.string.new_tag);
        }
    }

    public final void createQueryHandler() {
        queryHandler = new TagQueryHandler(requireActivity().getContentResolver(), this);
    }

    public final void setupProjectButton() {
        projectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openTimesheet(requireActivity());
            }
        });
    }

    public final void setupProjectSpinner() {
        // The adapter starts with no cursor; showProjects swaps in the project cursor, and each
        // row's project_title fills text1.
        adapter = new SimpleCursorAdapter(requireActivity(), android.R.layout.simple_spinner_item,
                null,
                new String[]{"project_title"},
                new int[]{android.R.id.text1},
                0);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        projectSpinner.setAdapter(adapter);
    }

    public final void populateForm(Cursor cursor) {
        // An empty cursor, meaning no tag at this URI, closes the activity.
        if(cursor.moveToFirst()) {
            // tag cursor: 2 = name, 3 = action, 5 = project uuid
            nameEdit.setText(cursor.getString(2));
            // The action column holds a spinner position, the same number saveTag stores.
            actionSpinner.setSelection(cursor.getInt(3));
            // Stored so that showProjects can reselect the project if the project list finishes
            // loading after the tag row.
            projectUuid = cursor.getString(5);
            selectProject(projectUuid);
        } else {
            requireActivity().finish();
        }
    }

    public final void showProjects(Cursor cursor) {
        adapter.swapCursor(cursor);

        // With no projects the form is hidden and the options menu turned off, so save cannot be
        // reached while the spinner is empty.
        if (cursor != null && cursor.moveToFirst()) {
            showForm(true);
            setProjectsEnabled(true);
            selectProject(projectUuid);
        } else {
            showForm(false);
            setProjectsEnabled(false);
        }
    }

    public final void selectProject(String uuid) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Column 1 of a project row is its uuid; the first match wins, and with no match the
            // current selection stays.
            if (((Cursor) adapter.getItem(i)).getString(1).equals(uuid)) {
                projectSpinner.setSelection(i);
                break;
            }
        }
    }

    public final void showForm(boolean show) {
        // The card and the form are set to opposite visibilities, so exactly one of them shows.
        timesheetCard.setVisibility(show ? View.GONE : View.VISIBLE);
        tagForm.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void setProjectsEnabled(boolean enabled) {
        // Turning the options menu off hides both save and delete.
        setHasOptionsMenu(enabled);
    }

    public void saveTag() {
        // project cursor: 1 = uuid, 2 = title
        Cursor cursor = (Cursor) adapter.getItem(projectSpinner.getSelectedItemPosition());
        String projectName = cursor.getString(2);
        String projectUuid = cursor.getString(1);

        final String name = nameEdit.getText().toString();
        final int action = actionSpinner.getSelectedItemPosition();

        // A blank or whitespace-only name, or a project row with no uuid, stops the save with a
        // toast and leaves the screen open.
        if (TextUtils.isEmpty(name) || name.trim().isEmpty() || projectUuid == null) {
            Toast.makeText(requireActivity(), R.string.toast_name_required, Toast.LENGTH_SHORT).show();
            return;
        }

        final ContentValues values = new ContentValues();
        values.put("tag_name", name);
        values.put("tag_action", action);
        values.put("project_name", projectName);
        values.put("project_uuid", projectUuid);

        // this.action is the intent action, unlike the local action above, which is the spinner
        // position; any action other than ACTION_INSERT updates the row at the intent's URI.
        if (this.action.equals(Intent.ACTION_INSERT)) {
            queryHandler.insert(NfcContract.TagEntry.CONTENT_URI, values);
        } else {
            queryHandler.update(intent.getData(), values);
        }

        // Finishes straight after handing the write to the handler, without waiting for a
        // callback.
        requireActivity().finish();
    }

    public void confirmDelete() {
        // Not cancelable, so back or a touch outside won't dismiss it; only the yes or no button
        // closes it.
        new AlertDialog.Builder(requireActivity())
            .setMessage(R.string.alert_tag_delete)
            .setCancelable(false)
            .setTitle(R.string.delete)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.alert_yes, new DeleteClickListener())
            .setNegativeButton(R.string.alert_no, null)
            .create()
            .show();
    }

    public class DeleteClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The tag id is read from the intent's URI; when none can be read, the error toast
            // shows and nothing is deleted.
            final String tag = NfcContract.TagEntry.getTagUuid(uri);

            if (tag != null) {
                // The success toast shows as soon as the delete is handed to the handler;
                // onDeleted then closes the activity.
                queryHandler.delete(uri);
                Toast.makeText(requireActivity(), R.string.toast_tag_deleted, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireActivity(), R.string.toast_tag_deleted_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
