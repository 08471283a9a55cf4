/*
 * Shows each scan result as a round blue label of 72 dp, placed at a random spot inside the view.
 * Callers fill the public results list, may set the area height and click listener, then call
 * refresh, which drops every label and rebuilds them from the list. Each label's click handler
 * reads clickListener only when tapped, so a listener set after refresh still gets the taps.
 */
package com.evdadex.share.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdadex.share.connection.ClientScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The devices found around the radar: one round label per result, placed at a random spot of the
 * view. Tapping a label reports its result to the click listener.
 */
public class RandomTextView extends FrameLayout {

    public interface onRippleViewClickListener {
        void onRippleViewClicked(View view, ClientScanResult result);
    }

    public interface Listener {
    }

    /**
     * Read only by refresh, so changes appear after the next refresh call.
     */
    public final List<ClientScanResult> results = new ArrayList<>();
    public int mode;
    /**
     * When positive, it replaces the view's own height as the vertical range for placing labels.
     */
    public int areaHeight;
    public onRippleViewClickListener clickListener;
    private final Random random = new Random();

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnRippleViewClickListener(onRippleViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setHeight(int height) {
        this.areaHeight = height;
    }

    /** Rebuilds the labels from results. */
    public void refresh() {
        removeAllViews();
        // Before layout getWidth is 0, so the screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Falls back from areaHeight to the laid-out height, then to the width, giving a square
        // area.
        int height = areaHeight > 0 ? areaHeight : (getHeight() > 0 ? getHeight() : width);
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (final ClientScanResult result : results) {
            TextView label = new TextView(getContext());
            // A null or empty type shows the address instead.
            label.setText(result.type != null && !result.type.isEmpty() ? result.type : result.address);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setMaxLines(2);
            GradientDrawable bubble = new GradientDrawable();
            bubble.setShape(GradientDrawable.OVAL);
            bubble.setColor(Color.parseColor("#1565C0"));
            label.setBackground(bubble);
            LayoutParams params = new LayoutParams(size, size);
            // nextInt rejects bounds below 1, so a view narrower than a label gets margin 0; e.g.
            // width 1080 px with size 216 px (density 3) gives margins 0 to 863.
            params.leftMargin = random.nextInt(Math.max(1, width - size));
            params.topMargin = random.nextInt(Math.max(1, height - size));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onRippleViewClicked(view, result);
                    }
                }
            });
            addView(label, params);
        }
    }
}
