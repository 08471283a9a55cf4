/*
 * Accepts file names that contain the searcher's query, ignoring case. The query is read on each
 * call, and a null query accepts nothing.
 */
package app.search.index;

import java.io.File;
import java.io.FilenameFilter;

public final class QueryFilter implements FilenameFilter {
    public final FileSearcher searcher;

    public QueryFilter(FileSearcher searcher) {
        this.searcher = searcher;
    }

    @Override
    public final boolean accept(File dir, String name) {
        if (this.searcher.query == null) return false;
        return name.toLowerCase().contains(this.searcher.query.toLowerCase());
    }
}
