/*
 * Shows two tabbed pages in a ViewPager that is linked both ways to a TabLayout. onCreate adds the
 * two tabs, labelled from string resources, and then sizes the pager adapter from the tab count,
 * so the tabs must exist before the adapter is built. A tab tap moves the pager through
 * onTabSelected, and a swipe moves the tab indicator through TabLayoutOnPageChangeListener. An
 * intent extra can open the second page at start.
 */
package com.ralrovo.phoneswitch.ui.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.ui.adapters.TabPagerAdapter;

public class NotificationActivity extends BasePermissionActivity implements TabLayout.OnTabSelectedListener {

    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabDots);
        viewPager = findViewById(R.id.viewPager);


        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.pending)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.all_notifications)));


        int tabCount = tabLayout.getTabCount();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabCount);
        // The adapter's getCount reads pageCount, not the constructor argument, so it is set here;
        // left at 0, the pager would show no pages.
        adapter.pageCount = tabCount;
        viewPager.setAdapter(adapter);

        // With only two pages, a limit of 2 keeps both fragments alive whichever page is shown.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.addOnTabSelectedListener(this);
        // This listener, together with onTabSelected, keeps the tab strip and the pager in step in
        // both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        if (getIntent() != null) {
            boolean is = getIntent().getBooleanExtra("from_pending_import", false);
            if (is) {
                // A true from_pending_import extra opens page 1, which TabPagerAdapter fills with
                // a PendingReceivedFragment.
                viewPager.setCurrentItem(1);
            }
        }


        setSupportActionBar(toolbar);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim level is logged at error level under a fixed tag.
        Log.e("WebShareActivity", "Error in onTrimMemory " + level);
    }
}
