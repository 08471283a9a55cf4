/*
 * Drives the search results screen end to end under Robolectric. Three images are placed and the
 * screen is started with the query "beach". Storage is denied once, then granted through the app's
 * dialog, and the test waits for the adapter to be built. It then picks and clears rows by
 * clicking laid-out views and opens Details from the long-press menu. Finally it checks that Send
 * broadcasts the one chosen file and finishes the screen.
 */
package com.evdadex.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.TransferManager;

import com.evdadex.share.R;
import com.evdadex.share.util.MediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testing.MainLooper;
import testing.PlacedFiles;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    @Test
    public void searchListsMatchingImagesAndSendsTheSelection() throws Exception {
        // Two of the three file names contain "beach", so the first section is expected to hold
        // two items and the forest image none.
        PlacedFiles.image("DCIM", "beach-1.png", Color.BLUE);
        PlacedFiles.image("DCIM", "beach-2.png", Color.GREEN);
        PlacedFiles.image("DCIM", "forest.png", Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("query", "beach");
        // setup() runs the activity through create, start and resume, which is where it asks for
        // storage permission.
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // The user denies storage, then taps Allow on the app's dialog and grants it.
        ShadowActivity.PermissionsRequest ask = shadowOf(search).getLastRequestedPermission();
        // Answering the first request with a denial makes the app show its own dialog, whose
        // positive button starts a second request.
        search.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog click posted to the main looper, so the second permission
        // request is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ask = shadowOf(search).getLastRequestedPermission();
        // The second request gets two grants, one for each entry of the grant array.
        search.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The adapter appears only after the results are loaded, so this polls for up to 5000 ms.
        MainLooper.waitFor(5000, () -> search.adapter != null);
        assertNotNull(search.adapter);
        assertEquals(2, search.adapter.sections.get(0).size());
        // Every section has a header of its own, so the two lists grow together.
        assertEquals(search.adapter.sections.size(), search.adapter.headers.size());

        // Adapter position 1 is the first file of section 0, since position 0 holds its header;
        // the Details check below relies on that.
        pick(search.recyclerView, 1);
        ImageView hit = search.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.preview);
        // Height is checked after pick() has laid the grid out; before layout getHeight() would be
        // 0.
        assertEquals(search.getResources().getDimensionPixelSize(R.dimen.received_item_height), hit.getHeight());
        MainLooper.waitFor(5000, () -> hit.getDrawable() != null); // its thumbnail
        assertEquals(View.VISIBLE, search.emptyLayout.getVisibility());
        // Clear drops the first pick, so after the next pick the broadcast list holds exactly one
        // file.
        search.clearButton.performClick();
        pick(search.recyclerView, 1);
        // a long press offers Open and Details for the pressed file
        search.recyclerView.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(MediaDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(search.adapter.sections.get(0).get(0), TransferManager.instance.getMediaData());

        search.sendButton.performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast carries the selection as a serializable list under this extra key,
        // spelled as the app spells it.
        ArrayList<MediaData> chosen = (ArrayList<MediaData>) sent.get(sent.size() - 1).getSerializableExtra("boradcast_searchActivity_search_list");
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).mediaPath.endsWith(".png"));
        // The screen closes itself once the selection has been sent.
        assertTrue(search.isFinishing());
    }

    /**
     * Lays the grid out at a fixed 1080 by 1920 before clicking, because without a layout no view
     * holder exists and findViewHolderForAdapterPosition returns null.
     */
    private static void pick(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
