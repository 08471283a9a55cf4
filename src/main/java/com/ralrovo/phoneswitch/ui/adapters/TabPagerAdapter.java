/*
 * Supplies the notification pager's fragments: position 0 creates a PauseListFragment and position
 * 1 creates a PendingReceivedFragment. The page count comes from the public pageCount field rather
 * than the constructor argument, so callers must assign it before the pager uses the adapter.
 */
package com.ralrovo.phoneswitch.ui.adapters;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrovo.phoneswitch.ui.fragments.PauseListFragment;
import com.ralrovo.phoneswitch.ui.fragments.PendingReceivedFragment;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
            // With this behaviour, only the visible fragment is moved to the resumed state, and
            // the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public int pageCount;

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = (Fragment) (new PauseListFragment());
                break;
            case 1:
                fragment = (Fragment) (new PendingReceivedFragment());
                break;
            default:
                // Any position other than 0 or 1 gets null, so a pageCount above 2 would give the
                // pager a null fragment.
                fragment = null;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }
}
