/*
 * Checks that files indexed by FileSearcher come back as suggestions: it writes three empty files
 * under external storage, two of them ending in .apk, indexes the storage for ".apk" into
 * SearchResultsProvider, then asks SearchSuggestProvider for "release" and expects app-release.apk
 * alone. A suggestion query without selection arguments must return null.
 */
package app.search.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.evdadex.share.search.SearchResultsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestProviderTest {

    @Test
    public void theFileSearcherIndexAnswersSuggestions() throws Exception {
        // The results provider is registered first, so that the searcher's writes to
        // SearchResultsProvider.contentUri reach it.
        Robolectric.setupContentProvider(SearchResultsProvider.class, "phoneshare.search");
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download/apps");
        downloads.mkdirs();
        for (String name : new String[]{"app-release.apk", "game.apk", "notes.txt"}) {
            new FileOutputStream(new File(downloads, name)).close();
        }
        FileSearcher searcher = new FileSearcher();
        searcher.context = RuntimeEnvironment.getApplication();
        searcher.uri = SearchResultsProvider.contentUri;
        // With ".apk" as the query and QueryFilter as the name filter, two of the three names pass
        // (notes.txt does not), hence indexedCount 2.
        searcher.query = ".apk";
        searcher.nameFilter = new QueryFilter(searcher);
        searcher.rootDir = Environment.getExternalStorageDirectory();
        searcher.indexFiles(searcher.rootDir);
        assertEquals(2, searcher.indexedCount);

        SearchSuggestProvider suggest = Robolectric.setupContentProvider(SearchSuggestProvider.class, "share.search.suggest");
        // The search text goes in the selection arguments; "release" matches only one of the two
        // indexed names.
        try (Cursor found = suggest.query(SearchSuggestProvider.SUGGEST_URI, null, null, new String[]{"release"}, null)) {
            assertEquals(1, found.getCount());
            found.moveToFirst();
            assertEquals("app-release.apk", found.getString(found.getColumnIndexOrThrow("NAME")));
        }
        assertNull(suggest.query(SearchSuggestProvider.SUGGEST_URI, null, null, null, null));
    }
}
