/*
 * Insets every RecyclerView item by the same fixed 10 pixels on all four sides, so two
 * neighbouring items end up 20 pixels apart; the value is raw pixels, not scaled by density.
 */
package app.gallery.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;
    public ItemSpacingDecoration() {
        spacing=10;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}
