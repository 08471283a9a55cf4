/*
 * Item decoration that adds bottomSpacing pixels below the last item only and leaves every other
 * item's offsets untouched.
 */
package com.ralrovo.phoneswitch.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int bottomSpacing;
    public LastItemSpacingDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // With 10 items the last index is 9, and only the view at adapter position 9 gets the
        // bottom offset. With 0 items the index is -1, which equals NO_POSITION.
        int itemCount = state.getItemCount() - 1;
        int itemPosition = recyclerView.getChildAdapterPosition(view);
        if(itemPosition == itemCount) {
            rect.top = 0;
            rect.bottom = bottomSpacing;
        }
    }
}
