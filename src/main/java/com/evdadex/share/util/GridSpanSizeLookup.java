/*
 * Grid span lookup driven by the adapter's sectionIndex map, which getItemCount rebuilds; the
 * adapter's layoutManager must be set before layout.
 */
package com.evdadex.share.util;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final SectionedGridAdapter adapter;

    public GridSpanSizeLookup(SectionedGridAdapter adapter) {
        this.adapter = adapter;
    }

    // Section headers span the whole row, items take a single cell
    @Override
    public final int getSpanSize(int position) {
        // With section sizes 2 and 3, headers sit at 0 and 3 and return the span count; positions
        // 1, 2, 4, 5 and 6 get 1.
        if (this.adapter.sectionIndex.getOrDefault(position, null) != null) {
            return adapter.layoutManager.getSpanCount();
        }
        adapter.locateSection(position);
        adapter.layoutManager.getClass();
        return 1;
    }
}
