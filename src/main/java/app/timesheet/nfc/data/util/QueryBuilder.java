/*
 * Collects a table name and a WHERE clause with its positional arguments, then runs that as a
 * query, update or delete on a given SQLiteDatabase. Callers set table() and chain any number of
 * where() calls before one of the three terminal methods. Those methods read the state but never
 * reset it, so one builder can run several statements with the same selection.
 */
package app.timesheet.nfc.data.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * Builds the table and WHERE clause of a query, update or delete. Each selection is kept in
 * parentheses and joined with AND; its arguments are kept in order and bound as "?" parameters.
 */
public class QueryBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = Lists.newList();

    public QueryBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * An empty or null selection adds nothing, and its arguments are ignored with it.
     */
    public QueryBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // The parentheses stop a caller's OR from leaking across the AND: where("a=? OR b=?") then
        // where("c=?") gives "(a=? OR b=?) AND (c=?)", with the arguments kept in that order.
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(table, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        // Returning null means no WHERE clause, so every row of the table is matched.
        return selection.length() > 0 ? selection.toString() : null;
    }

    private String[] getSelectionArgs() {
        // The number of arguments must match the count of "?" in the selection; where() keeps them
        // in step only if each caller passes matching arguments.
        return selectionArgs.toArray(new String[0]);
    }
}
