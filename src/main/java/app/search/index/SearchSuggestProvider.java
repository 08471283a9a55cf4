/*
 * Suggestion provider that answers queries by forwarding them to the results provider. It matches
 * names against the first selection argument, within the latest search only. The insert, update
 * and delete methods and getType change nothing and return null or 0.
 */
package app.search.index;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evdadex.share.search.SearchResultsProvider;

public final class SearchSuggestProvider extends ContentProvider {
    public static final Uri SUGGEST_URI = Uri.parse("content://share.search.suggest");

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = getContext().getContentResolver();
        // With no selection argument there is nothing to match, so no cursor is returned.
        if (selectionArgs == null || selectionArgs.length == 0) {
            return null;
        }
        // The argument is wrapped in % for a substring match, so "doc" becomes NAME like %doc%.
        // SEARCH_ID must equal the largest value in suggest_table.
        return contentResolver.query(SearchResultsProvider.contentUri, null, "NAME like ? and SEARCH_ID=(select MAX(SEARCH_ID) from suggest_table)", new String[]{"%" + selectionArgs[0] + "%"}, null);
    }

    @Override
    public final boolean onCreate() {
        return false;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }
}
