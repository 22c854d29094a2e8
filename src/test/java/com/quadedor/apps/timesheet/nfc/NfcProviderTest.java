/*
 * Checks the tag content provider through the resolver. It covers inserts with and without a uuid,
 * change notifications, MIME types for the list and single-tag URIs, and queries, updates and
 * deletes on both. It also checks that generated uuids are distinct and that unmatched URIs are
 * refused. Results are read back as sets of uuids, so row order never matters.
 */
package com.quadedor.apps.timesheet.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.timesheet.nfc.data.NfcContract.TagEntry;

public class NfcProviderTest extends AppTest {

    private static ContentValues tag(String uuid, int action) {
        ContentValues values = new ContentValues();
        values.put("tag_uuid", uuid);
        values.put("tag_name", "Tag");
        values.put("tag_action", action);
        return values;
    }

    /**
     * Reads only the tag_uuid column into a set, so duplicates collapse; madeTagUuidsDoNotRepeat
     * relies on the set size to catch a repeated uuid.
     */
    private static Set<String> uuids(Uri uri, String selection, String... args) {
        Set<String> uuids = new HashSet<>();
        try (Cursor c = resolver().query(uri, new String[]{"tag_uuid"}, selection, args, null)) {
            while (c.moveToNext()) {
                uuids.add(c.getString(0));
            }
        }
        return uuids;
    }

    @Test
    public void servesTagsAndEachTagByItsUuid() {
        ContentResolver resolver = resolver();
        List<Uri> changed = new ArrayList<>();
        // Registered with descendants, so notifications on the list URI or on any URI below it are
        // counted; three inserts must give three changes.
        resolver.registerContentObserver(TagEntry.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });

        Uri made = resolver.insert(TagEntry.CONTENT_URI, tag(null, 0));
        // With a null uuid the provider generates one, here four lowercase hex characters.
        assertTrue(TagEntry.getTagUuid(made).matches("[0-9a-f]{4}"));
        assertEquals(TagEntry.withPath("a1b2"), resolver.insert(TagEntry.CONTENT_URI, tag("a1b2", 0)));
        resolver.insert(TagEntry.CONTENT_URI, tag("c3d4", 1));
        assertEquals(3, changed.size());

        assertEquals("vnd.android.cursor.dir/vnd.timesheet.nfc.tag", resolver.getType(TagEntry.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.timesheet.nfc.tag", resolver.getType(made));

        // A single-tag URI keeps its uuid even where the caller's selection has an OR.
        assertEquals(Set.of("a1b2"), uuids(TagEntry.withPath("a1b2"),
                "tag_action=? OR tag_action=?", "0", "1"));
        String madeUuid = TagEntry.getTagUuid(made);
        assertEquals(Set.of(madeUuid, "a1b2", "c3d4"), uuids(TagEntry.CONTENT_URI, null));

        // An update on a single-tag URI reports one row, here changing c3d4's action from 1 to 2.
        assertEquals(1, resolver.update(TagEntry.withPath("c3d4"), tag("c3d4", 2), null, null));
        assertEquals(Set.of("c3d4"), uuids(TagEntry.CONTENT_URI, "tag_action=?", "2"));
        assertEquals(1, resolver.delete(TagEntry.withPath("a1b2"), null, null));
        assertEquals(Set.of(madeUuid, "c3d4"), uuids(TagEntry.CONTENT_URI, null));
        // The list URI with a null selection deletes every remaining tag, here the generated one
        // and c3d4.
        assertEquals(2, resolver.delete(TagEntry.CONTENT_URI, null, null));
        assertEquals(Set.of(), uuids(TagEntry.CONTENT_URI, null));
    }

    @Test
    public void madeTagUuidsDoNotRepeat() {
        // 2000 generated uuids must all differ; if each were four random hex digits out of 65536
        // values, 2000 of them would almost surely include a repeat.
        for (int i = 0; i < 2000; i++) {
            resolver().insert(TagEntry.CONTENT_URI, tag(null, 0));
        }
        assertEquals(2000, uuids(TagEntry.CONTENT_URI, null).size());
    }

    @Test
    public void anUnknownUriThrows() {
        // Adding a segment after the uuid gives a URI the provider does not match.
        Uri unknown = TagEntry.withPath("a1b2").buildUpon().appendPath("more").build();
        ContentResolver resolver = resolver();
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.query(unknown, null, null, null, null));
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.insert(TagEntry.withPath("a1b2"), tag("a1b2", 0)));
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.update(unknown, tag("a1b2", 0), null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(unknown, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.getType(unknown));
    }
}
