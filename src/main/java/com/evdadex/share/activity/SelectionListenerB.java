/*
 * Long-click counterpart of SelectionListenerA, built with the same result callback and the same
 * sections list the adapter shows.
 */
package com.evdadex.share.activity;

import app.gallery.adapter.SelectableFilesAdapter;
import com.evdadex.share.util.FetchData2;

import java.util.ArrayList;
import java.util.List;

public final class SelectionListenerB implements SelectableFilesAdapter.LongClickListener {
    public final FetchData2.ResultsCallback owner;
    public final List items;
    public SelectionListenerB(FetchData2.ResultsCallback owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }
}
