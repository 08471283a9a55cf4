package com.ralrovo.phoneswitch.singlesharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.singlesharing.ui.activities.MainActivity;
import com.ralrovo.phoneswitch.singlesharing.ui.activities.TutorialSingleActivity;
import com.ralrovo.phoneswitch.singlesharing.ui.fragments.SingleFileTransferFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void seeTutorial() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("single_tutorial", true).commit();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void firstRunShowsTheTutorialOnceThenTheFileTransferTab() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals(TutorialSingleActivity.class.getName(), tutorial.getComponent().getClassName());
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        assertTrue(shown instanceof SingleFileTransferFragment);

        TutorialSingleActivity pages = Robolectric.buildActivity(TutorialSingleActivity.class, tutorial).setup().get();
        TextView next = pages.findViewById(R.id.txtNext);
        assertEquals("Next", next.getText().toString());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Got it", next.getText().toString());
        assertFalse(pages.isFinishing());
        next.performClick();
        assertTrue(pages.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
