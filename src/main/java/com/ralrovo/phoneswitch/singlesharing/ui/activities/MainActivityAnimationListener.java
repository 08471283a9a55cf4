/*
 * Animation callback that acts only when an animation ends, printing a fixed line to standard
 * output; start and repeat events are ignored.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.activities;

import android.view.animation.Animation;

public final class MainActivityAnimationListener implements Animation.AnimationListener {
    @Override
    public final void onAnimationStart(final Animation animation) {
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        System.out.println("MainActivity.onAnimationEnd hjgjhhjgjg");
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
}
