package com.ralrovo.phoneswitch.after;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.model.CategoryData;
import app.gallery.model.FileData2;
import app.gallery.model.FoldersData;

import app.dispatch.TransferManager;
import com.evdadex.share.util.AppUtils;
import com.evdadex.share.util.SaveTransferTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Test helpers: wait for background work, tap views and a dialog's buttons, write the received records. */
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

    /** Clicks a button of the dialog on top; returns the button's text. */
    static String clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return button.getText().toString();
    }

    /** Taps a view as a user does: it must be on screen. */
    static void tap(View view) {
        assertTrue(view.isShown());
        view.performClick();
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
        category.setTotalItems(1);
        category.setTotalSize(2048L); // the sender's list carries no size text
        return category;
    }

    /** Records a finished receive from "Pixel" of 2 KB through the app's writer; returns its key (the time, to the second). */
    static String saveReceived(HashMap<String, CategoryData> categories) {
        String last = TransferManager.instance.getCategoryName();
        until(() -> !AppUtils.dateTimeFormat.format(new Date()).equals(last)); // one a second, or they share a key
        new SaveTransferTask(false, "Pixel", "Me", new ArrayList<>(), 2048L, categories.size(), categories)
                .doInBackground(new Object[]{RuntimeEnvironment.getApplication()});
        return TransferManager.instance.getCategoryName();
    }
}
