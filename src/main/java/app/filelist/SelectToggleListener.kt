/*
 * Flips a section's selection when its select label is clicked. The current label text decides the
 * direction: the label is swapped for its paired text, isSelection is stored on the
 * GalleryViewModel, and the change is reported to the adapter's FileSelectionListener. Kind 0
 * reports under "Images" through GroupedItemAdapter and kind 1 under "Videos" through
 * ShareListAdapter; any other kind does nothing. Because the direction comes only from comparing
 * text, the label must have been set from the same string resources.
 */
package app.filelist

import android.view.View
import com.ralrovo.phoneswitch.R
import app.gallery.model.GalleryViewModel

/**
 * One listener serves several click sites. kind decides how payload, owner, data and extra are
 * cast, so each caller must pass them in the order its branch expects: 0 is a gallery section
 * header, 1 is a share list folder.
 */
class SelectToggleListener(
    private val payload: Any?,
    private val owner: Any?,
    private val data: Any?,
    private val extra: Any?,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val this_ = owner as GroupedItemAdapter
                val holder = payload as GroupedItemAdapter.GroupViewHolder
                // Read before the label changes, since the branch below overwrites the text it was
                // compared with.
                val isSelectAll = holder.selectText.getText() == this_.context.getString(R.string.action_select_all)
                val item = data as GalleryViewModel?
                val folderTitle = extra as String?

                holder.selectText.let {
                    // "Select" / "Select all" selects the section, anything else clears it
                    if (isSelectAll || it.getText() == this_.context.getString(R.string.action_select)) {
                        // action_select becomes action_deselect, and action_select_all becomes
                        // action_cancel. For example, a five-file section labelled
                        // action_select_all turns to action_cancel, stores isSelection true and
                        // reports true.
                        it.setText(if (it.getText() == this_.context.getString(R.string.action_select)) this_.context.getString(R.string.action_deselect) else this_.context.getString(R.string.action_cancel))
                        // With a null item the label still flips, but no state is stored.
                        item?.isSelection = true
                        // No callback fires without a folder title. isFolderView true picks the
                        // folder callback; false or a null item picks the group callback.
                        if (folderTitle != null) {
                            if (item?.isFolderView == true) {
                                this_.onSingleItemListener.onFolderSelectionChanged("Images", folderTitle, true)
                            } else {
                                this_.onSingleItemListener.onGroupSelectionChanged("Images", folderTitle, true)
                            }
                        }
                    } else {
                        // action_deselect returns to action_select; any other text, normally
                        // action_cancel, returns to action_select_all.
                        it.setText(if (it.getText() == this_.context.getString(R.string.action_deselect)) this_.context.getString(R.string.action_select) else this_.context.getString(R.string.action_select_all))
                        item?.isSelection = false
                        if (folderTitle != null) {
                            if (item?.isFolderView == true) {
                                this_.onSingleItemListener.onFolderSelectionChanged("Images", folderTitle, false)
                            } else {
                                this_.onSingleItemListener.onGroupSelectionChanged("Images", folderTitle, false)
                            }
                        }
                    }
                }
            }
            // Same flow as kind 0, but it reads ShareListAdapter's actionView and
            // singleItemListener and reports under "Videos".
            1 -> {
                val this_ = owner as ShareListAdapter
                val holder = payload as ShareListAdapter.FolderViewHolder
                val isSelectAll = holder.actionView.getText() == this_.context.getString(R.string.action_select_all)
                val item = data as GalleryViewModel?
                val folderTitle = extra as String?

                holder.actionView.let {
                    if (isSelectAll || it.getText() == this_.context.getString(R.string.action_select)) {
                        it.setText(if (it.getText() == this_.context.getString(R.string.action_select)) this_.context.getString(R.string.action_deselect) else this_.context.getString(R.string.action_cancel))
                        item?.isSelection = true
                        if (folderTitle != null) {
                            if (item?.isFolderView == true) {
                                this_.singleItemListener.onFolderSelectionChanged("Videos", folderTitle, true)
                            } else {
                                this_.singleItemListener.onGroupSelectionChanged("Videos", folderTitle, true)
                            }
                        }
                    } else {
                        it.setText(if (it.getText() == this_.context.getString(R.string.action_deselect)) this_.context.getString(R.string.action_select) else this_.context.getString(R.string.action_select_all))
                        item?.isSelection = false
                        if (folderTitle != null) {
                            if (item?.isFolderView == true) {
                                this_.singleItemListener.onFolderSelectionChanged("Videos", folderTitle, false)
                            } else {
                                this_.singleItemListener.onGroupSelectionChanged("Videos", folderTitle, false)
                            }
                        }
                    }
                }
            }
        }
    }
}
