/*
 * Builds the audio file list for a selection screen from a category map held in LiveData.
 * loadItems reads the "Audio" entry of itemsByCategory, flattens every folder's files into items
 * and counts those already marked selected into selectedCount. setSelectAll then overwrites that
 * count and passes the choice to FileSelectionHelper under the same key. itemsByCategory must be
 * set before loadItems runs; otherwise items becomes an empty list and the count becomes zero.
 */
package com.ralrovo.phoneswitch.singlesharing.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LifecycleOwner;

import app.gallery.model.CategoryData;
import app.gallery.model.FileData2;
import app.gallery.model.FoldersData;

import com.ralrovo.phoneswitch.util.FileSelectionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class AudioViewModel extends ViewModel {
    public LifecycleOwner observer;
    public final MutableLiveData<ArrayList<FileData2>> items;
    public final MutableLiveData<HashMap<String, CategoryData>> itemsByCategory;
    public final MutableLiveData<Long> selectedCount;

    public AudioViewModel() {
        super();
        items = new MutableLiveData<>();
        itemsByCategory = new MutableLiveData<>();
        selectedCount = new MutableLiveData<>();
    }

    public final void loadItems() {
        CategoryData audioCategory = null;
        HashMap categories = itemsByCategory.getValue();
        if (categories != null) {
            // The map is raw, so the cast is needed; a missing "Audio" key gives null, and null
            // leads to empty output rather than an error.
            audioCategory = (CategoryData) categories.get("Audio");
        }

        ArrayList allItems = new ArrayList();
        long selected = 0L;
        CategoryData data = audioCategory;
        if (data != null) {
            Iterable folders = data.folderList;
            // Null folder lists and null file lists are skipped, so partly filled categories still
            // load.
            if (folders != null) {
                final Iterator folderIterator = folders.iterator();

                while (folderIterator.hasNext()) {
                    FoldersData folderData = (FoldersData) folderIterator.next();
                    Iterable fileList = folderData.getFileDataList();
                    if (fileList != null) {
                        final Iterator fileIterator = fileList.iterator();

                        while (fileIterator.hasNext()) {
                            FileData2 fileData = (FileData2) fileIterator.next();
                            // Every file is added whatever its state, and only the counter depends
                            // on isSelected. Example: folders with 3 and 2 files, one of them
                            // selected, give 5 items and a count of 1.
                            if (fileData.isSelected()) {
                                selected = selected + 1L;
                            }

                            allItems.add(fileData);
                        }
                    }
                }
            }
        }

        // Both outputs use setValue, which LiveData allows only on the main thread.
        items.setValue(allItems);
        selectedCount.setValue(selected);
    }

    public final void setSelectAll(final boolean isSelected) {
        ArrayList arrayList = items.getValue();
        if (isSelected) {
            // The count is taken from the current items list, so loadItems should run first; if
            // items was never set, the count becomes null instead of a number.
            selectedCount.setValue((arrayList != null) ? (long) arrayList.size() : null);
        } else {
            selectedCount.setValue(0L);
        }
        // The helper receives the same "Audio" key that loadItems reads from the category map.
        FileSelectionHelper.setSelectionForKey("Audio", isSelected);
    }
}
