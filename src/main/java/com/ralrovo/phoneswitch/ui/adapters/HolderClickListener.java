/*
 * Forwards a click on one view to the holder's action button through performClick, so both views
 * produce the same click result.
 */
package com.ralrovo.phoneswitch.ui.adapters;

import android.view.View;

public final class HolderClickListener implements View.OnClickListener {

    public final CategoryListAdapter.ListViewHolder holder;

    public HolderClickListener(CategoryListAdapter.ListViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.getActionButton().performClick();
    }
}
