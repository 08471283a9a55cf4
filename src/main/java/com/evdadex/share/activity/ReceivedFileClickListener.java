/*
 * Stores the MediaResultsCallback and the item list given at construction, for use as the
 * ClickListener of ReceivedFilesAdapter.
 */
package com.evdadex.share.activity;

import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.ReceivedFilesAdapter;

public final class ReceivedFileClickListener implements ReceivedFilesAdapter.ClickListener {

    public final ReceivedFilesActivityNew.MediaResultsCallback section;
    public final List items;

    public ReceivedFileClickListener(ReceivedFilesActivityNew.MediaResultsCallback section, ArrayList items) {
        this.section = section;
        // The list is kept by reference, not copied.
        this.items = items;
    }

}
