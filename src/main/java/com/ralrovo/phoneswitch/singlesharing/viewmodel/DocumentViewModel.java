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

/**
 * ViewModel for managing document selections
 */
public final class DocumentViewModel extends ViewModel {

    public LifecycleOwner observer;

    // Store all items as a list
    public final MutableLiveData<ArrayList<FileData2>> items = new MutableLiveData<>();

    // Store items by category key (e.g., "Documents")
    public final MutableLiveData<HashMap<String, CategoryData>> itemsByCategory = new MutableLiveData<>();

    // Track count of selected items (not Boolean!)
    public final MutableLiveData<Long> selectedCount = new MutableLiveData<>();


    /**
     * Load all document files from categories
     */
    public void loadItems() {
        // Uses the exact key "Documents"; a missing map or category leaves the list empty and the
        // count at zero.
        HashMap<String, CategoryData> categories = itemsByCategory.getValue();
        CategoryData documentCategory = (categories != null) ? categories.get("Documents") : null;

        ArrayList<FileData2> allItems = new ArrayList<>();
        long selectedSize = 0L;

        // Null folder or file lists are skipped instead of failing.
        if (documentCategory != null && documentCategory.folderList != null) {
            for (FoldersData folder : documentCategory.folderList) {
                if (folder.getFileDataList() != null) {
                    for (FileData2 item : folder.getFileDataList()) {
                        if (item.isSelected()) selectedSize++;
                        // Every file is listed whatever its flag. Example: 4 files with 2 selected
                        // give 4 items and a count of 2.
                        allItems.add(item);
                    }
                }
            }
        }

        // Update LiveData
        items.setValue(allItems);
        selectedCount.setValue(selectedSize);
    }

    /**
     * Select or deselect all document files
     */
    public void setSelectAll(boolean isSelected) {
        // Here the selection flags change before the count, unlike the audio model.
        FileSelectionHelper.setSelectionForKey("Documents", isSelected);

        // Update the selected count
        ArrayList<FileData2> allItems = items.getValue();
        if (isSelected) {
            // Counts all loaded items; with no list loaded yet the count is null rather than zero.
            selectedCount.setValue((allItems != null) ? (long) allItems.size() : null);
        } else {
            selectedCount.setValue(0L);
        }
    }
}
