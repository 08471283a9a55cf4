/*
 * Checks that the video folder grid shows one cell per folder that holds videos, with a count, and
 * that tapping a cell calls back into the hosting activity. Three videos are placed in two
 * folders, so two buckets are expected: Movies with 2 and Camera with 1.
 */
package app.sharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import listeners.BucketClickListener;
import testing.PlacedFiles;

@RunWith(RobolectricTestRunner.class)
public class VideoBucketFragmentTest {

    /**
     * The fragment reports taps through its host, so the host must implement BucketClickListener;
     * clicks counts those calls.
     */
    public static class Host extends FragmentActivity implements BucketClickListener {
        int clicks;

        @Override
        public void onBucketClick() {
            clicks++;
        }
    }

    @Test
    public void listsOneCellPerVideoFolderAndTellsTheHost() throws Exception {
        PlacedFiles.media("Movies", "a.mp4", 1000);
        PlacedFiles.media("Movies", "b.mp4", 1000);
        PlacedFiles.media("Camera", "c.mp4", 1000);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        VideoBucketFragment fragment = new VideoBucketFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs the main-thread work queued while loading, after which the buckets are filled and
        // the progress bar is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fragment.buckets.size());
        assertEquals("Movies", fragment.buckets.get(0).label);
        assertEquals(2, fragment.buckets.get(0).count);
        assertEquals(View.GONE, fragment.progressBar.getVisibility());

        RecyclerView grid = fragment.recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Position 1 is the second of the two buckets; one click must reach the host exactly once.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, host.clicks);
    }
}
