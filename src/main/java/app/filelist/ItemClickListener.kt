/*
 * Routes a click to one of four behaviours chosen by the integer kind, casting the untyped target
 * and owner to the types that kind expects. Kind 0 flips a gallery section's hidden flag and
 * redraws the whole sectioned list. Kind 1 checks a category's load flag, size and name, then
 * either passes the category key to the adapter's listener or shows a toast. Kind 2 flips a grid
 * checkbox and reports the new state, and any other kind opens a non-empty folder through its
 * adapter's listener. Callers must pass a target and owner that match the kind, since a mismatch
 * fails the cast at click time.
 */
package app.filelist

import android.content.Context
import android.view.View
import android.widget.Toast
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.adapters.CallbackDispatcher
import com.ralrovo.phoneswitch.ui.adapters.CategoryAdapter
import com.ralrovo.phoneswitch.ui.adapters.FileGridAdapter
import com.ralrovo.phoneswitch.ui.adapters.FolderAdapter2
import com.ralrovo.phoneswitch.util.FetchData
import app.gallery.model.CategoryData
import app.gallery.model.FoldersData
import app.gallery.model.GalleryViewModel

/**
 * position is the section index or adapter position captured at bind time; target and owner are
 * typed Any? so one listener class can serve four different adapters.
 */
class ItemClickListener(
    val position: Int,
    val target: Any?,
    val owner: Any?,
    val kind: Int
) : View.OnClickListener {

    /**
     * Shorthand for ShareListAdapter section headers that fixes kind to 0, so a click toggles
     * collapse of that section.
     */
    constructor(target: GalleryViewModel?, position: Int, owner: ShareListAdapter) :
            this(position = position, target = target, owner = owner, kind = 0)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Folder header click: toggle collapsed state
                val item = target as GalleryViewModel?
                val adapter = owner as ShareListAdapter
                // Comparing with != true treats a null flag as expanded, so the first click on a
                // null flag sets it to true; a null item changes nothing, but the list is still
                // redrawn.
                item?.let { it.isHidden = it.isHidden != true }
                System.out.print("VideoAdapter click " + this@ItemClickListener.position + " " + adapter.keys?.size)
                // A full refresh is used because toggling changes getSectionItemCount for this
                // section, which shifts the position of every later row.
                adapter.notifyDataSetChanged()
            }
            1 -> {
                // Category item click, handled per view mode
                val adapter = target as CategoryAdapter
                val categoryData = owner as CategoryData
                val context: Context = adapter.mContext
                // View mode 0 gates on the load flags; any other mode skips that gate and instead
                // shows the 'coming soon' toast for names outside the fixed list.
                if (adapter.viewMode == 0) {
                    // Opens only a category whose FetchData flag is set, or one of the last two categories
                    val canOpen =
                        (CallbackDispatcher.matchesResourceString(context, R.string.audio, categoryData.categoryName) && FetchData.audioLoaded) ||
                                (CallbackDispatcher.matchesResourceString(context, R.string.documents, categoryData.categoryName) && FetchData.filesLoaded) ||
                                (CallbackDispatcher.matchesResourceString(context, R.string.apps, categoryData.categoryName) && FetchData.videosLoaded) ||
                                (CallbackDispatcher.matchesResourceString(context, R.string.sms, categoryData.categoryName) && FetchData.smsLoaded) ||
                                (CallbackDispatcher.matchesResourceString(context, R.string.contacts, categoryData.categoryName) && FetchData.contactsLoaded) ||
                                (CallbackDispatcher.matchesResourceString(context, R.string.calendar, categoryData.categoryName) && FetchData.calendarLoaded) ||
                                (CallbackDispatcher.matchesResourceString(context, R.string.call_logs, categoryData.categoryName) && FetchData.callLogsLoaded) ||
                                (CallbackDispatcher.matchesResourceString(context, R.string.others, categoryData.categoryName) && FetchData.appsLoaded) ||
                                (CallbackDispatcher.matchesResourceString(context, R.string.hidden, categoryData.categoryName) && FetchData.hiddenLoaded) ||
                                (CallbackDispatcher.matchesResourceString(context, R.string.images, categoryData.categoryName)) ||
                                (CallbackDispatcher.matchesResourceString(context, R.string.videos, categoryData.categoryName))

                    // When canOpen is false, the click is dropped without any toast.
                    if (canOpen) {
                        if (categoryData.totalSize > 0L) {
                            // Only these seven literal names reach the listener; a category that
                            // passes canOpen but whose name is not one of them does nothing, with
                            // no toast.
                            if (categoryData.categoryName == "Images" ||
                                categoryData.categoryName == "Videos" ||
                                categoryData.categoryName == "Audio" ||
                                categoryData.categoryName == "Documents" ||
                                categoryData.categoryName == "Others" ||
                                categoryData.categoryName == "Apps" ||
                                categoryData.categoryName == "Hidden"
                            ) {
                                categoryData.categoryName?.let {
                                    // position indexes adapter.categoryKeys, so it must be the
                                    // position this listener was created with for this row.
                                    adapter.clickItemListener.onCategorySelected(
                                        adapter.categoryKeys[position], it
                                    )
                                }
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.txt_no_files), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // A totalSize of zero or less counts as empty, so the 'no files' toast takes
                    // priority over the name check.
                    if (categoryData.totalSize > 0L) {
                        if (categoryData.categoryName == "Images" ||
                            categoryData.categoryName == "Videos" ||
                            categoryData.categoryName == "Audio" ||
                            categoryData.categoryName == "Documents" ||
                            categoryData.categoryName == "Others" ||
                            categoryData.categoryName == "Hidden" ||
                            categoryData.categoryName == "Apps"
                        ) {
                            categoryData.categoryName?.let {
                                adapter.clickItemListener.onCategorySelected(adapter.categoryKeys[position], it)
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.txt_coming_soon), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.txt_no_files), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            2 -> {
                // Grid item click: toggle selection and notify listener
                val holder = target as FileGridAdapter.FileViewHolder
                val adapter = owner as FileGridAdapter
                // The checkbox is flipped by hand before reporting, so the listener receives the
                // state after the click; the 0 and the empty string are fixed arguments.
                holder.checkBox.isChecked = !holder.checkBox.isChecked
                adapter.listener.onItemChecked(0, position, "", holder.checkBox.isChecked)
            }
            else -> {
                // Folder item click: open folder via listener
                val folderData = target as FoldersData
                // Every kind other than 0, 1 and 2 ends up here, so callers must make sure owner
                // really is a FolderAdapter2.
                val adapter = owner as FolderAdapter2
                val name = folderData.folderName
                // A null folder name drops the click silently, even when the folder has files.
                if (name != null) {
                    if (folderData.totalSize > 0L) {
                        adapter.listener.onFolderSelected(position, name, folderData)
                    } else {
                        Toast.makeText(adapter.context, adapter.context.getString(R.string.txt_no_files), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
