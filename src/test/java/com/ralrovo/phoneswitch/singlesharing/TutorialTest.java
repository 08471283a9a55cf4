/*
 * Walks TutorialSingleActivity with its Next button. The first click moves the pager to page 1 and
 * relabels the button "Got it", leaving the activity open and "single_tutorial" unset. The second
 * click finishes the activity and stores "single_tutorial" as true; HomeScreenTest expects that
 * flag to stop the tutorial from starting again.
 */
package com.ralrovo.phoneswitch.singlesharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.singlesharing.ui.activities.TutorialSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Test
    public void nextWalksThePagesAndGotItRecordsTheTutorialAsSeen() {
        TutorialSingleActivity pages = Robolectric.buildActivity(TutorialSingleActivity.class).setup().get();
        TextView next = pages.findViewById(R.id.txtNext);
        assertEquals("Next", next.getText().toString());

        next.performClick();
        // Drains the main looper so the page change has settled before the current item and label
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.viewPager.getCurrentItem());
        assertEquals("Got it", next.getText().toString());
        assertFalse(pages.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("single_tutorial", false));

        // No looper drain here: the activity is finishing and the flag is stored by the time the
        // click returns.
        next.performClick();
        assertTrue(pages.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("single_tutorial", false));
    }
}
