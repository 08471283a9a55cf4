package com.evdadex.share.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the search screen's recent queries: SearchResultActivity saves each one under this
 * authority in two-line query mode (SearchRecentSuggestions mode 3).
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    public MySuggestionProvider() {
        setupSuggestions("m24Apps.phoneswitch.MySuggestionProvider", DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES);
    }
}
