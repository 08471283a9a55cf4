package com.ralrovo.phoneswitch.after;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.model.CategoryData;
import app.gallery.model.FileData2;
import app.gallery.model.FoldersData;

import app.transfer.model.TransferDevice;
import com.evdadex.share.models.TransferFileData;
import com.evdadex.share.util.TransferPrefs;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Test helpers: wait for background work, click a dialog's button, write the received records. */
final class Screens {
    private Screens() {}

    /** Runs the main looper until cond holds (the screens load and import on other threads). */
    static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out");
    }

    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static File cloneFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Clone Phone");
        folder.mkdirs();
        return folder;
    }

    static String write(String name, String text) throws IOException {
        File file = new File(cloneFolder(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file.getAbsolutePath();
    }

    /** A received category as the transfer records it: one folder holding the export file. */
    static CategoryData category(String name, String exportPath, boolean toImport) {
        FileData2 file = new FileData2();
        file.setFilePath(exportPath);
        ArrayList<FileData2> files = new ArrayList<>();
        files.add(file);
        FoldersData folder = new FoldersData();
        folder.setFileDataList(files);
        ArrayList<FoldersData> folders = new ArrayList<>();
        folders.add(folder);
        CategoryData category = new CategoryData();
        category.setCategoryName(name);
        category.folderList = folders;
        category.setImport(toImport);
        return category;
    }

    /** Records a finished receive under key ("dd-MM-yyyy HH:mm:ss") in the history, as SaveTransferTask does. */
    static String saveReceived(String key, HashMap<String, CategoryData> categories) {
        TransferFileData record = new TransferFileData();
        record.setPath(key);
        record.setFileName("Pixel");
        record.setRequestId("Me");
        record.setSize(2048L);
        record.setFileCount(categories.size());
        record.setTransferList(categories);
        record.setImportData(false);
        record.setShareType(2);
        record.setDeviceName("Pixel");
        ArrayList<TransferFileData> records = new ArrayList<>();
        records.add(record);
        HashMap<String, ArrayList<TransferFileData>> map = new HashMap<>();
        map.put(key, records);
        TransferDevice device = new TransferDevice();
        device.setDeviceName("Pixel");
        device.setPeerName(key);
        device.setPeerAddress("Pixel");
        device.setTransferMap(map);
        TransferPrefs.saveObject(device, key);
        return key;
    }
}
