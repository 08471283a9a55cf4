/*
 * Seeds three received-transfer records through Screens.saveReceived, moving the shared date
 * format's time zone so that they fall on two days. It then opens TransferHistoryActivity and
 * checks the day sections, the total label, one transfer's size and category rows, a single delete
 * after its confirm dialog, and a bulk delete in selection mode, including a confirm that is
 * cancelled. The history in TransferPrefs is the state every step reads and changes, so its record
 * count is checked after each delete.
 */
package com.ralrovo.phoneswitch.after;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.model.CategoryData;

import com.evdadex.share.util.AppUtils;
import com.evdadex.share.util.TransferPrefs;
import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.ui.activities.TransferHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.TimeZone;

// A sandbox of its own (graphics mode): app statics such as AppUtils.externalStoragePath, read once,
// then hold this test's storage and not another test class's.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TransferHistoryTest {

    @Test
    public void historyListsTheTransfersAndDeletesOneThenTheSelectedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the file first means that only the three records written here are counted.
        TransferPrefs.getHistoryFile().delete(); // AppUtils keeps the first test's storage path: empty its history
        // three transfers over two days: the phone's clock is 24 hours ahead after the first
        String day = null;
        // GMT-12 and GMT+12 are 24 hours apart, so the first record's formatted time is a day
        // earlier than the other two. saveReceived waits for a new second between records so that
        // their keys differ.
        for (String zone : new String[]{"GMT-12:00", "GMT+12:00", "GMT+12:00"}) {
            AppUtils.dateTimeFormat.setTimeZone(TimeZone.getTimeZone(zone));
            HashMap<String, CategoryData> categories = new HashMap<>();
            categories.put("Images", Screens.category("Images", "/sdcard/a.jpg", false));
            categories.put("Contacts", Screens.category("Contacts", "/sdcard/Contacts1.json", true));
            // The first ten characters of the returned key are kept as its date part. The last
            // record is on the newer day, and that date is the title expected for the first
            // section.
            day = Screens.saveReceived(categories).substring(0, 10);
        }
        // Put back so that later formatting uses the default zone.
        AppUtils.dateTimeFormat.setTimeZone(TimeZone.getDefault());

        TransferHistoryActivity activity = Robolectric.buildActivity(TransferHistoryActivity.class).setup().get();
        RecyclerView days = activity.findViewById(R.id.recyclerView);
        TextView total = activity.findViewById(R.id.totalTransferText);
        // Two day sections: one holds the first record and the other holds the two later ones.
        Screens.until(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 2);
        assertEquals("3 transferred", total.getText().toString());
        RecyclerView transfers = Screens.row(days, 0).findViewById(R.id.sectionItemsList);
        // The newer day holds the two GMT+12 records.
        assertEquals(2, transfers.getAdapter().getItemCount()); // newest day first
        assertEquals(day, ((TextView) Screens.row(days, 0).findViewById(R.id.sectionTitle)).getText().toString());
        // Each record was saved with 2048 bytes, which shows as 2.00 KB.
        assertEquals("Size: 2.00 KB", ((TextView) Screens.row(transfers, 0).findViewById(R.id.tvDate)).getText().toString());

        // expand the first transfer to its categories, then delete it after the confirm
        Screens.row(transfers, 0).findViewById(R.id.imgExpand).performClick();
        RecyclerView categories = Screens.row(transfers, 0).findViewById(R.id.subList);
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals("1 items | 2.00 KB", ((TextView) Screens.row(categories, 0).findViewById(R.id.subtitle)).getText().toString());
        Screens.tap(Screens.row(transfers, 0).findViewById(R.id.tvAction));
        // clickDialogButton returns the clicked button's text, so this checks that the positive
        // button is the delete.
        assertEquals("Delete", Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE));
        Screens.until(() -> "2 transferred".contentEquals(total.getText()));
        assertEquals(2, TransferPrefs.getDeviceTransferInfoList().size());

        // selection mode, select all, delete the ticked ones
        TextView clean = activity.findViewById(R.id.cleanHistoryText);
        // The first click enters selection mode and the second selects all, as the "2 selected"
        // label then shows.
        clean.performClick();
        clean.performClick();
        TextView selected = activity.findViewById(R.id.selectedDataText);
        Screens.until(() -> "2 selected".contentEquals(selected.getText()));
        // Cancel in the confirm ends selection mode, keeps both and zeroes the label
        activity.findViewById(R.id.cleanButton).performClick();
        // The negative button must leave both records in place.
        Screens.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Screens.until(() -> "0 selected".contentEquals(selected.getText()));
        assertEquals(2, TransferPrefs.getDeviceTransferInfoList().size());
        clean.performClick();
        clean.performClick();
        Screens.until(() -> "2 selected".contentEquals(selected.getText()));
        activity.findViewById(R.id.cleanButton).performClick();
        assertEquals("Delete", Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE));
        // Both remaining records go, so the total drops to zero and the selection label resets.
        Screens.until(() -> "0 transferred".contentEquals(total.getText()));
        assertEquals(0, TransferPrefs.getDeviceTransferInfoList().size());
        assertEquals("0 selected", selected.getText().toString());
    }
}
