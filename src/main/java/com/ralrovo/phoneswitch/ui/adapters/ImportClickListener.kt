/*
 * Holds the click state of either a file item or a category item in four untyped fields, set by
 * the matching constructor and cast back in onClick. A file click follows the same size, mode and
 * progress rule as FileClickListener. A category click whose button reads import resolves the
 * first file path and passes it to itemClick. Otherwise it opens a system app for contacts, call
 * logs, calendar or SMS, starts SendActivity for other categories, or shows a no-data toast.
 */
package com.ralrovo.phoneswitch.ui.adapters

import com.ralrovo.phoneswitch.R
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Toast
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity
import com.ralrovo.phoneswitch.util.DataHelper
import kotlinx.coroutines.rx2.c_2
import app.gallery.model.FileData2
import java.io.File

/**
 * Click listener shared by file items (mode 0) and category items (mode 1).
 */
class ImportClickListener : View.OnClickListener {
    /**
     * The casts in each branch hold because mode and the four fields are set together by one
     * constructor.
     */
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val fileData = owner as FileData2
                val holder = this.holder as FileGridAdapter
                val filePath = extra as kotlin.jvm.internal.Ref.ObjectRef<String?>
                // In file mode, field holds the item position.
                val position = field
                if (fileData.totalSize > 0) {
                    val selectionMode = holder.selectionMode
                    val progress = fileData.currentProgress
                    // Mode 2 needs the transfer at 100 progress, while modes 0, 1 and 3 pass at
                    // any progress.
                    when {
                        selectionMode == 2 && progress == 100 ||
                            selectionMode == 0 ||
                            selectionMode == 1 ||
                            selectionMode == 3 -> {
                            val path = filePath.element
                            if (path != null) {
                                val categoryName = fileData.categoryName
                                if (categoryName != null) {
                                    holder.listener.onItemClick(position, categoryName, path)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Every mode other than 0 comes here. owner is the category adapter, holder its
                // view holder, field the adapter position and extra the item label.
                val holder = owner as CategoryListAdapter
                val listViewHolder = this.holder as CategoryListAdapter.ListViewHolder
                val adapterPosition = field
                // The label is compared with resource strings below to choose which app to open.
                val lastItem = extra as String
                // If the action button shows resource R.string.import_txt, the import branch runs,
                // otherwise the open branch runs. Both need a position inside lists.
                if ((adapterPosition < holder.lists.size) &&
                    (
                        listViewHolder.actionButton.text ==
                            holder
                                .context
                                .resources
                                .getText(R.string.import_txt)
                        )
                ) {
                    // This takes the first file of the first folder. A null or empty list at
                    // either level gives a null path through getOrNull and the safe calls.
                    val folderList = holder.lists[adapterPosition].folderList
                    var importFilePath =
                        folderList?.getOrNull(0)?.fileDataList?.getOrNull(0)?.filePath
                    print("Import filepath $importFilePath")
                    if (importFilePath != null && !File(importFilePath).exists() &&
                        importFilePath.startsWith(Environment.getExternalStorageDirectory().absolutePath)
                    ) {
                        // A missing file is looked for under "Clone Phone" in external storage.
                        // For example, "/storage/emulated/0/DCIM/a.jpg" with root
                        // "/storage/emulated/0" becomes "/storage/emulated/0/Clone
                        // Phone/DCIM/a.jpg". A path outside the root is left as it is.
                        val parentDirPath =
                            Environment.getExternalStorageDirectory().absolutePath
                        val filePath = importFilePath
                        val substring =
                            filePath?.substring(
                                parentDirPath.length,
                                filePath.length
                            )
                        importFilePath = parentDirPath + File.separator + "Clone Phone" + substring
                    }
                    // The resolved path is handed to the adapter's itemClick. A null path ends the
                    // click with no action.
                    if (importFilePath != null) {
                        holder.itemClick.onItemClick(adapterPosition, importFilePath)
                        return
                    }
                    // Returning here keeps an import click from also reaching the open branch.
                    return
                }
                // This branch runs only when the import branch did not. A position outside lists
                // fails both checks, so the click does nothing.
                if ((adapterPosition < holder.lists.size) &&
                    (
                        listViewHolder.actionButton.text !=
                            holder
                                .context
                                .resources
                                .getText(R.string.import_txt)
                        )
                ) {
                    // Contacts is compared with == on getString, while the other labels use
                    // matchesResourceString; both compare against the same resource string.
                    if (lastItem ==
                        holder.context.resources.getString(R.string.contacts)
                    ) {
                        // PICK on the contacts provider with the phone_v2 list type asks for a
                        // phone-number picker.
                        val intent =
                            Intent(
                                "android.intent.action.PICK",
                                Uri.parse("content://contacts")
                            )
                        intent.type = "vnd.android.cursor.dir/phone_v2"
                        c_2.y()
                        holder.context.startActivity(intent)
                        return
                    } else if (CallbackDispatcher.matchesResourceString(
                            holder.context,
                            R.string.call_logs,
                            lastItem
                        )
                    ) {
                        val intent =
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("content://call_log/calls")
                            )
                        c_2.y()
                        holder.context.startActivity(intent)
                        return
                    } else if (CallbackDispatcher.matchesResourceString(
                            holder.context,
                            R.string.calendar,
                            lastItem
                        )
                    ) {
                        // getLaunchIntentForPackage returns null when that package has no launch
                        // activity, and then nothing is started.
                        val intent =
                            holder
                                .context
                                .packageManager
                                .getLaunchIntentForPackage("com.google.android.calendar")
                        c_2.y()
                        if (intent != null) {
                            holder.context.startActivity(intent)
                        }
                        return
                    } else if (CallbackDispatcher.matchesResourceString(
                            holder.context,
                            R.string.sms,
                            lastItem
                        )
                    ) {
                        // MAIN with the APP_MESSAGING category resolves to the default messaging
                        // app.
                        val intent = Intent("android.intent.action.MAIN")
                        intent.addCategory("android.intent.category.APP_MESSAGING")
                        c_2.y()
                        holder.context.startActivity(intent)
                        return
                    } else {
                        // Other categories open SendActivity, but only when the category has at
                        // least one folder.
                        val folderList = holder.lists[adapterPosition].folderList
                        if (folderList != null && folderList.size > 0) {
                            DataHelper.countData.value = 3
                            Log.d("FolderFragment1", adapterPosition.toString())
                            // folderList carries the label string, not the list.
                            // fromTransferHistory takes the adapter's expandable flag, and
                            // categoryType takes the item's category name.
                            holder
                                .context
                                .startActivity(
                                    Intent(
                                        holder.context,
                                        SendActivity::class.java
                                    )
                                        .putExtra("key", holder.key)
                                        .putExtra("fromTransferHistory", holder.expandable)
                                        .putExtra("folderList", lastItem)
                                        .putExtra(
                                            "categoryType",
                                            holder.lists[adapterPosition].categoryName
                                        )
                                )
                            return
                        } else {
                            // This runs when the folder list is null or empty.
                            Toast
                                .makeText(
                                    holder.context,
                                    holder.context.getString(R.string.no_data),
                                    Toast.LENGTH_SHORT
                                )
                                .show()
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * mode is 0 for file clicks and 1 for category clicks. onClick checks only for 0, so any other
     * value takes the category branch.
     */
    private var mode: Int

    // Category item click
    constructor(
        adapterPosition: Int,
        holder: CategoryListAdapter,
        holder2: CategoryListAdapter.ListViewHolder,
        lastItem: String
    ) : super() {
        // In category mode the four fields hold the position, the adapter, the view holder and the
        // label.
        mode = 1
        this.field = adapterPosition
        this.owner = holder
        this.holder = holder2
        this.extra = lastItem
    }

    // File item click
    constructor(
        fileData: FileData2,
        holder: FileGridAdapter,
        filePath: kotlin.jvm.internal.Ref.ObjectRef<String?>,
        position: Int
    ) : super() {
        // In file mode owner holds the FileData2, holder the grid adapter, extra the path ref and
        // field the position.
        mode = 0
        this.owner = fileData
        this.holder = holder
        this.extra = filePath
        this.field = position
    }

    /**
     * These initializers run before either constructor body, so the values the constructors assign
     * are not overwritten, even though the declarations come later in the class.
     */
    private var field: Int = 0
    private var extra: Any? = null
    private var holder: Any? = null
    private var owner: Any? = null
}
