/*
 * Drives the received-files screen for the "Images" type end to end: it empties that type's
 * folder, places two images three days apart, opens ReceivedFilesActivityNew with extras naming
 * the type, then checks day grouping, row height and thumbnail, the selection action mode, the
 * send intent and the move-out through ChoiceActivity's result. Screens.until waits out the
 * screen's background loading, and Screens.row lays the list out so rows exist. Both steps share
 * the same two files, so sending must come before moving, which deletes them.
 */
package com.ralrovo.phoneswitch.after;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdadex.share.activity.ChoiceActivity;
import com.evdadex.share.activity.ReceivedFilesActivityNew;
import com.evdadex.share.activity.SenderDeviceActivity;
import com.evdadex.share.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testing.Phone;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import com.evdadex.share.util.AppUtils;

import java.io.File;
import java.util.Arrays;

import testing.PlacedFiles;

// Legacy graphics: the thumbnails decode on the app's image threads, where native graphics abort.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Handover.class)
public class ReceivedFilesByTypeTest {

    @Test
    public void receivedFilesOfOneTypeAreListedSelectedSentAndMovedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so any storage permission check it makes while
        // starting already sees access.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the folder the received files of this type land in; AppUtils keeps the first test's storage path: empty it
        String folder = AppUtils.getCloneFolder("Images").getPath();
        // Files left by an earlier test would add rows and sections and break every count below.
        for (File left : new File(folder).listFiles()) left.delete();
        File a = PlacedFiles.image(folder, "a.png", 0);
        File b = PlacedFiles.image(folder, "b.png", 0);
        // b is set 3 × 86,400,000 ms (three days) older than a, so the two fall on different days
        // and form two sections, with a the newer one.
        a.setLastModified(1700000000000L);
        b.setLastModified(1700000000000L - 86400000L * 3);

        ReceivedFilesActivityNew activity = Robolectric.buildActivity(ReceivedFilesActivityNew.class,
                new Intent(app, ReceivedFilesActivityNew.class).putExtra("mediaType", 1)
                        .putExtra("mediaDirectory", "Images").putExtra("fileType", "Images").putExtra("fileCount", 2))
                .setup().get();
        // The screen loads its files off the main thread, and the adapter only exists once that
        // load has been posted back.
        Screens.until(() -> activity.adapter != null);
        assertEquals(2, activity.groupedMedia.size());          // one section per day
        RecyclerView list = activity.recyclerView;
        // Two day sections, each with one header and one file: 2 × (1 + 1) = 4 items.
        assertEquals(4, list.getAdapter().getItemCount());      // two headers, two files
        // Position 1 is the first file row, just below the first header.
        ImageView image = Screens.row(list, 1).findViewById(R.id.preview);
        assertEquals(activity.adapter.itemHeight, image.getHeight());
        Screens.until(() -> image.getDrawable() != null);       // its thumbnail

        // a long press starts selection; select all; send on
        Screens.row(list, 1).performLongClick();
        assertTrue(activity.actionMode != null);
        activity.onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.cab_select_all));
        assertEquals(2, activity.selectedFiles.size());
        activity.onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.action_sender_flow));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SenderDeviceActivity.class.getName(), send.getComponent().getClassName());
        // a comes before b, which matches a being the newer file.
        assertEquals(Arrays.asList(a, b), send.getSerializableExtra("files_list"));

        // copy-or-move: the choice screen's first button moves them out of the received folder
        Screens.row(list, 1).performLongClick();
        activity.onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.cab_select_all));
        activity.onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.copy_or_move));
        // The request intent is kept so the same one can be handed back with the result below.
        Intent choice = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChoiceActivity chooser = Robolectric.buildActivity(ChoiceActivity.class, choice).setup().get();
        chooser.findViewById(R.id.takePhotoBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Only when RESULT_OK reaches the list screen does it carry out the move that deletes both
        // files.
        shadowOf(activity).receiveResult(choice, Activity.RESULT_OK, null);
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(activity.isFinishing()); // nothing left: the screen closes with its result
    }
}
