/*
 * Checks that the search results provider stores rows inserted under its contentUri and finds them
 * with a LIKE filter on NAME. The rows come back in the order they were inserted, so the first
 * match is beach.jpg.
 */
package com.evdadex.share.search;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsProviderTest {

    @Test
    public void storedResultsAreFoundByName() {
        // Registers the provider under the authority that its inserted row URIs must carry.
        SearchResultsProvider provider = Robolectric.setupContentProvider(SearchResultsProvider.class, "phoneshare.search");
        for (String name : new String[]{"beach.jpg", "song.mp3", "beach-2.jpg"}) {
            ContentValues values = new ContentValues();
            values.put("NAME", name);
            values.put("PATH", "/sdcard/" + name);
            Uri row = provider.insert(SearchResultsProvider.contentUri, values);
            assertEquals("phoneshare.search", row.getAuthority());
        }
        // "%beach%" matches beach.jpg and beach-2.jpg but not song.mp3, so two rows come back.
        try (Cursor cursor = provider.query(SearchResultsProvider.contentUri, new String[]{"PATH"}, "NAME like ?", new String[]{"%beach%"}, null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            // Only PATH is projected, so column 0 is the path.
            assertEquals("/sdcard/beach.jpg", cursor.getString(0));
        }
    }
}
