package com.evdadex.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.share.util.MediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testing.PlacedFiles;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    @Test
    public void searchListsMatchingImagesAndSendsTheSelection() throws Exception {
        PlacedFiles.image("DCIM", "beach-1.png", Color.BLUE);
        PlacedFiles.image("DCIM", "beach-2.png", Color.GREEN);
        PlacedFiles.image("DCIM", "forest.png", Color.RED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("query", "beach");
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && search.adapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(search.adapter);
        assertEquals(2, search.adapter.sections.get(0).size());

        RecyclerView grid = search.recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, search.emptyLayout.getVisibility());

        search.sendButton.performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        ArrayList<MediaData> chosen = (ArrayList<MediaData>) sent.get(sent.size() - 1).getSerializableExtra("boradcast_searchActivity_search_list");
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).mediaPath.endsWith(".png"));
        assertTrue(search.isFinishing());
    }
}
