package com.ralrovo.phoneswitch.after;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.model.CategoryData;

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

// A sandbox of its own (graphics mode): app statics such as AppUtils.externalStoragePath, read once,
// then hold this test's storage and not another test class's.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TransferHistoryTest {

    @Test
    public void historyListsTheTransfersAndDeletesOneThenTheSelectedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // three transfers over two days
        for (String key : new String[]{"15-12-2026 09:00:00", "16-12-2026 10:00:00", "16-12-2026 11:30:00"}) {
            HashMap<String, CategoryData> categories = new HashMap<>();
            categories.put("Images", Screens.category("Images", "/sdcard/a.jpg", false));
            categories.put("Contacts", Screens.category("Contacts", "/sdcard/Contacts1.json", true));
            Screens.saveReceived(key, categories);
        }

        TransferHistoryActivity activity = Robolectric.buildActivity(TransferHistoryActivity.class).setup().get();
        RecyclerView days = activity.findViewById(R.id.recyclerView);
        TextView total = activity.findViewById(R.id.totalTransferText);
        Screens.until(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 2);
        assertEquals("3 transferred", total.getText().toString());
        RecyclerView transfers = Screens.row(days, 0).findViewById(R.id.sectionItemsList);
        assertEquals(2, transfers.getAdapter().getItemCount()); // newest day first
        assertEquals("16-12-2026", ((TextView) Screens.row(days, 0).findViewById(R.id.sectionTitle)).getText().toString());

        // expand the first transfer to its categories, then delete it after the confirm
        Screens.row(transfers, 0).findViewById(R.id.imgExpand).performClick();
        RecyclerView categories = Screens.row(transfers, 0).findViewById(R.id.subList);
        assertEquals(2, categories.getAdapter().getItemCount());
        Screens.row(transfers, 0).findViewById(R.id.tvAction).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.until(() -> "2 transferred".contentEquals(total.getText()));
        assertEquals(2, TransferPrefs.getDeviceTransferInfoList().size());

        // selection mode, select all, delete the ticked ones
        TextView clean = activity.findViewById(R.id.cleanHistoryText);
        clean.performClick();
        clean.performClick();
        TextView selected = activity.findViewById(R.id.selectedDataText);
        Screens.until(() -> "2 selected".contentEquals(selected.getText()));
        activity.findViewById(R.id.cleanButton).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.until(() -> "0 transferred".contentEquals(total.getText()));
        assertEquals(0, TransferPrefs.getDeviceTransferInfoList().size());
    }
}
