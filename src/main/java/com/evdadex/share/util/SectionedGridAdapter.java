package com.evdadex.share.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.TreeMap;

/**
 * Flattens sections into one list: each shown section adds a header position followed by its
 * items. Subclasses supply the counts and the binding.
 */
public abstract class SectionedGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    // Adapter position of each section header mapped to its section index
    public final TreeMap<Integer, Integer> sectionIndex = new TreeMap<>();
    public GridLayoutManager layoutManager;
    public boolean showAll;

    /**
     * Should return the number of sections in the results
     */
    public abstract int getSectionCount();

    /**
     * Should return the number of items for the given section index
     */
    public abstract int getSectionItemCount(int section);


    @Override
    public final int getItemCount() {
        // Rebuilds the header map on every call, so binding and span lookups follow the latest
        // counts. Example: sections of 2, 0 and 3 items give headers at 0 and 3 and a total of 7.
        // With showAll, the headers are at 0, 3 and 4 and the total is 8.
        sectionIndex.clear();
        int currentSectionOffset = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int sectionSize = getSectionItemCount(section);
            if (showAll || sectionSize > 0) // skip empty sections
            {
                // offset of this section
                sectionIndex.put(currentSectionOffset, section);
                // add section
                currentSectionOffset++;
                // add items in this section
                currentSectionOffset += sectionSize;
            }
        }
        return currentSectionOffset;
    }

    /**
     * Should return the view type of this section's item rows
     */
    public int getSectionViewType() {
        return -1;
    }

    /**
     * Should bind the top level view holder
     */
    public abstract void bindSectionHeader(VH holder, int sectionIndex);

    /**
     * Should bind the view holder for the given section & item
     */
    public abstract void bindItem(VH holder, int section, int itemIndex, int itemViewType);

    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        // Headers use view type -2; item rows use getSectionViewType, which is -1 unless
        // overridden.
        if (sectionIndex.getOrDefault(position, null) != null) {
            // section header row
            return -2;
        } else {
            locateSection(position);
            return getSectionViewType();
        }
    }

    /**
     * Returns the section of the given position and the item offset within that section
     */
    public final int[] locateSection(int position) {
        // Assumes keySet iterates offsets in ascending order. With headers at 0 and 3, position 5
        // gives the section stored at 3 and offset 5-3-1=1. A position before every header looks
        // up -1, and unboxing the null throws, so the catch returns {0, 0}.
        try {
            synchronized (sectionIndex) {
                Integer currentSectionOffset = -1;
                for (Integer nextSectionOffset : sectionIndex.keySet()) {
                    if (position <= nextSectionOffset) {
                        break;
                    }
                    currentSectionOffset = nextSectionOffset;
                }
                return new int[]{sectionIndex.getOrDefault(currentSectionOffset, null), position - currentSectionOffset - 1};
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new int[]{0, 0};
        }
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = null;
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            // Grid params are replaced by new staggered params: match_parent width and
            // wrap_content height.
            layoutParams = new StaggeredGridLayoutManager.LayoutParams(-1, -2);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        if (sectionIndex.getOrDefault(position, null) != null) {
            if (layoutParams != null) {
                layoutParams.setFullSpan(true);
            }
            bindSectionHeader(holder, (Integer) sectionIndex.getOrDefault(position, null));
        } else {
            if (layoutParams != null) {
                layoutParams.setFullSpan(false);
            }
            int[] location = locateSection(position);
            int section = location[0];
            int offset = location[1];
            // The last argument is position minus (section + 1). For example, position 5 in
            // section 2 gives 2.
            bindItem(holder, section, offset, position - (section + 1));
        }
        if (layoutParams != null) {
            holder.itemView.setLayoutParams(layoutParams);
        }
    }
}
