/*
 * Lists every stored tag: one loader reads the collection URI into the TagListAdapter, and the
 * list appears once the first cursor arrives. Tapping a row opens the editor with that tag's
 * single-item URI. The menu starts a new-tag insert or, after a confirm dialog, deletes all tags
 * through the TagQueryHandler. The loader watches the collection URI, so a change the provider
 * notifies there refreshes the list without any code in the handler callbacks.
 */
package com.quadedor.apps.timesheet.nfc.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.timesheet.nfc.adapter.TagListAdapter;
import app.timesheet.nfc.data.NfcContract;
import app.timesheet.nfc.data.util.TagQueryHandler;
import app.nfc.intents.Navigator;
import app.timesheet.nfc.ui.base.BaseListFragment;

import com.quadedor.apps.timesheet.nfc.R;

public class TagListFragment extends BaseListFragment
        implements TagQueryHandler.TagQueryCallback, LoaderManager.LoaderCallbacks<Cursor> {

    public TagListAdapter adapter;
    public TagQueryHandler queryHandler;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.tags);
        adapter = new TagListAdapter(requireActivity());
        queryHandler = new TagQueryHandler(requireActivity().getContentResolver(), this);

        setListAdapter(adapter);
        // The list stays in its loading state until onLoadFinished shows it.
        setListShown(false);
        setHasOptionsMenu(true);
        registerForContextMenu(getListView());
        setEmptyText(getString(R.string.empty));

        // initLoader reuses an existing loader with id 0, so after a configuration change the last
        // cursor is delivered again rather than queried anew.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_tag_new:
                Navigator.startInsertTag(requireActivity());
                return true;

            case R.id.menu_tag_delete_all:
                confirmDeleteAll();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onQueried(int token, Object cookie, Cursor result) { }

    /**
     * The list needs no work here because its loader reloads when the provider notifies the
     * change.
     */
    @Override
    public void onDeleted(int token, Object cookie, int result) {}

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int pos, long id) {
        super.onListItemClick(l, v, pos, id);
        // column 1 holds the tag uuid
        final String tagUuid = ((Cursor) adapter.getItem(pos)).getString(1);
        // The single-tag URI matches the provider's TAG_ID path and reaches the editor as its
        // intent data.
        final Uri uri = NfcContract.TagEntry.withPath(tagUuid);

        Navigator.startEditTag(requireActivity(), uri);
    }

    public final void confirmDeleteAll() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.alert_tag_delete_all)
                .setCancelable(false)
                .setTitle(R.string.delete_all)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.alert_yes, new DeleteAllClickListener())
                .setNegativeButton(R.string.alert_no, null)
                .create()
                .show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection and no sort order, every row comes back in whatever order the database
        // returns.
        return new CursorLoader(requireActivity(), NfcContract.TagEntry.CONTENT_URI,
                TagListAdapter.TagColumns.COLUMNS,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> l, Cursor c) {
        adapter.swapCursor(c);
        // The list fades in only while the fragment is resumed; otherwise it appears at once.
        if (isResumed())
            setListShown(true);
        else
            setListShownNoAnimation(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> l) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        adapter.swapCursor(null);
    }


    public class DeleteAllClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The collection URI matches TAG, which the provider maps to the tags table with no
            // tag_uuid filter, and no selection is passed either.
            queryHandler.delete(NfcContract.TagEntry.CONTENT_URI);
            // The toast shows as soon as the delete is requested, before any result comes back.
            Toast.makeText(getActivity(), R.string.toast_tag_deleted_all, Toast.LENGTH_SHORT).show();
        }
    }
}
