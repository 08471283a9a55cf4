/*
 * Checks that the media list fragment loads a placed video and hands it to the detail screen on a
 * long press. The fragment is added to a bare FragmentActivity. The test waits for its adapter to
 * fill, lays the list out by hand and long-presses the selection view in the first row. It then
 * reads the started intent and the TransferManager singleton, which is where the detail screen
 * takes its media from.
 */
package app.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.TransferManager;

import com.evdadex.share.activity.MediaDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import testing.MainLooper;
import testing.PlacedFiles;

@RunWith(RobolectricTestRunner.class)
public class MediaGridFragmentTest {

    @Test
    public void listsTheVideosAndALongPressOpensTheirDetails() throws Exception {
        File clip = PlacedFiles.media("Movies", "holiday.mp4", 1000);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MediaGridFragment fragment = new MediaGridFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // a second list beside it keeps its own adapter
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MediaGridFragment()).commitNow();
        // Loading finishes after commitNow returns, so the test waits up to 5000 ms for the first
        // fragment's adapter to hold anything before counting its rows.
        MainLooper.waitFor(5000, () -> !fragment.adapter.items.isEmpty());
        assertEquals(1, fragment.recyclerView.getAdapter().getItemCount());

        RecyclerView list = fragment.recyclerView;
        // RecyclerView creates view holders only during layout; without this measure and layout
        // pass at 1080 by 1920, findViewHolderForAdapterPosition(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.evdadex.share.R.id.media_selected).performLongClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("isTextAttached", false));
        assertEquals(clip.getPath(), TransferManager.instance.getMediaData().mediaPath);
    }
}
