/*
 * Lists received transfers that still have data to import, under the pending tab of
 * NotificationActivity. Three transfers are saved: Calendar and Call Logs flagged for import, and
 * Images not flagged. Only the first two are expected, grouped in one day and newest first. A tap
 * opens ReceivedFilesActivity for the newest one, and deleting that entry marks its record as
 * imported while the other two keep their flag unset.
 */
package com.ralrovo.phoneswitch.after;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.model.CategoryData;
import app.transfer.model.TransferDevice;

import com.evdadex.share.util.TransferPrefs;
import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.ui.activities.NotificationActivity;
import com.ralrovo.phoneswitch.ui.activities.ReceivedFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

// A sandbox of its own (graphics mode): app statics such as AppUtils.externalStoragePath, read once,
// then hold this test's storage and not another test class's.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PendingImportsTest {

    @Test
    public void pendingImportsListTheTransfersWithDataToImportAndOpenOrDropThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Emptied so only the three transfers saved here are listed.
        TransferPrefs.getHistoryFile().delete(); // AppUtils keeps the first test's storage path: empty its history
        String[] keys = new String[3];
        for (int i = 0; i < 3; i++) {
            HashMap<String, CategoryData> categories = new HashMap<>();
            // the last transfer holds media only: nothing to import
            String name = i == 2 ? "Images" : (i == 0 ? "Calendar" : "Call Logs");
            categories.put(name, Screens.category(name, "/sdcard/x" + i + ".json", i != 2));
            keys[i] = Screens.saveReceived(categories);
        }

        // The extra makes the screen open on its pending imports page.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app, NotificationActivity.class).putExtra("from_pending_import", true)).setup().get();
        // One group is expected, since all three were saved in the same run.
        Screens.until(() -> pendingList(activity) != null && pendingList(activity).getAdapter().getItemCount() == 1);
        RecyclerView day = Screens.row(pendingList(activity), 0).findViewById(R.id.recycler_view);
        assertEquals(2, day.getAdapter().getItemCount());

        // a tap opens the import of that transfer (newest first)
        Screens.row(day, 0).findViewById(R.id.cancelBtn).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceivedFilesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(keys[1], opened.getStringExtra("key"));
        assertTrue(opened.getBooleanExtra("isFromPendingImport", false));

        // delete drops it from the pending imports
        Screens.row(day, 0).findViewById(R.id.delete_icon).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.until(() -> {
            RecyclerView list = Screens.row(pendingList(activity), 0).findViewById(R.id.recycler_view);
            return list.getAdapter().getItemCount() == 1;
        });
        for (Object device : TransferPrefs.getDeviceTransferInfoList()) {
            TransferDevice d = (TransferDevice) device;
            // Only the deleted transfer, keys[1], is marked as imported; keys[0] and keys[2] keep
            // false.
            assertEquals(d.getPeerName().equals(keys[1]), d.getTransferMap().get(d.getPeerName()).get(0).isImportData());
        }
    }

    /**
     * Null until the pager is on page 1 and the PendingReceivedFragment has a view, so callers
     * keep polling until the list exists.
     */
    private static RecyclerView pendingList(NotificationActivity activity) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewPager);
        if (pager.getCurrentItem() != 1) return null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ralrovo.phoneswitch.ui.fragments.PendingReceivedFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.rc_files);
            }
        }
        return null;
    }
}
