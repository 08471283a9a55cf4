/*
 * Lists, deletes and resumes cancelled transfers in NotificationActivity. Two transfers are saved
 * the way a cancel saves them, by running SavePauseDataTask directly, one with the flag true and
 * one with it false. The screen's nested lists are counted through rows(). Deleting one entry
 * after confirming drops both its row and its file from the pause data folder. Tapping the other
 * entry opens a sheet whose share button starts SenderDeviceActivity with isResume and the key of
 * a saved file.
 */
package com.ralrovo.phoneswitch.after;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.model.CategoryData;

import com.evdadex.share.activity.SenderDeviceActivity;
import com.evdadex.share.models.FileData;
import com.evdadex.share.util.PauseDataStore;
import com.evdadex.share.util.SavePauseDataTask;
import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.ui.activities.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

// A sandbox of its own (graphics mode): app statics such as AppUtils.externalStoragePath, read once,
// then hold this test's storage and not another test class's.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PausedTransfersTest {

    @Test
    public void pausedTransfersAreListedResumedAndDeletedWithTheirFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // two cancelled transfers, saved as the transfer saves them on cancel
        for (String peer : new String[]{"Pixel", "Galaxy"}) {
            ArrayList<FileData> files = new ArrayList<>();
            FileData file = new FileData();
            // 2L << 30 = 2147483648 bytes, shown as 2.00 GB.
            file.lastModified = 2L << 30; // the first file holds the total: 2 GB
            files.add(file);
            new SavePauseDataTask(new HashMap<String, CategoryData>(), null, null, null, "", peer.equals("Pixel"),
                    peer, 409600L, files).doInBackground(app); // 4 KB sent, as the progress counts it (bytes x 100)
            // Waits a few milliseconds between the two saves; two separate saved files are
            // expected below.
            Thread.sleep(5);
        }
        File[] saved = PauseDataStore.INSTANCE.getPauseDataDir().listFiles();
        assertEquals(2, saved.length);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView groups = activity.findViewById(R.id.rc_files);
        // Waits for the adapter and for two entries in total across all groups.
        Screens.until(() -> groups.getAdapter() != null && rows(groups) == 2);

        // delete one: confirm, its record and its file are gone
        RecyclerView first = Screens.row(groups, 0).findViewById(R.id.childList);
        assertEquals("4.00 KB of 2.00 GB", sizeText(first));
        Screens.row(first, 0).findViewById(R.id.delete_icon).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The deleted entry has left the screen, and its file has left the folder.
        Screens.until(() -> rows(groups) == 1);
        assertEquals(1, PauseDataStore.INSTANCE.getPauseDataDir().listFiles().length);

        // the other one: its sheet resumes it in the sender screen
        RecyclerView left = Screens.row(groups, 0).findViewById(R.id.childList);
        assertEquals("4.00 KB of 2.00 GB", sizeText(left)); // the other kind: sent or received
        Screens.row(left, 0).findViewById(R.id.cardView).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_share).performClick();
        Intent resume = shadowOf(activity).getNextStartedActivity();
        assertEquals(SenderDeviceActivity.class.getName(), resume.getComponent().getClassName());
        assertTrue(resume.getBooleanExtra("isResume", false));
        String key = resume.getStringExtra("key");
        // The key in the intent names a saved file that is still present.
        assertTrue(new File(PauseDataStore.INSTANCE.getPauseDataDir(), key + ".json").exists());
        // The notification screen finishes once it hands the resume to the sender screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Text of the size view in the first row of a child list.
     */
    private static String sizeText(RecyclerView list) {
        return ((TextView) Screens.row(list, 0).findViewById(R.id.file_size)).getText().toString();
    }

    /**
     * Adds up the entries of every group's child list, counting a child list without an adapter as
     * 0.
     */
    private static int rows(RecyclerView groups) {
        int n = 0;
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++) {
            RecyclerView child = Screens.row(groups, i).findViewById(R.id.childList);
            n += child.getAdapter() == null ? 0 : child.getAdapter().getItemCount();
        }
        return n;
    }
}
