/*
 * Lists file categories from a map keyed by name, one row per key, each showing the category name,
 * a subtitle built from its item count and formatted total size, and an icon picked by exact name.
 * The keys are copied into an array once, so row order is the HashMap's iteration order and rows
 * are counted from that copy. Entries added to the map later do not appear, and a key removed
 * later binds as a null category.
 */
package app.filelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.model.CategoryData
import com.ralrovo.phoneswitch.R
import androidx.core.content.ContextCompat as a_2

class CategoryAdapter(
    val context: Context, val categories: HashMap<String, CategoryData>
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Snapshot of the keys at construction; list position n maps to categoryKeys[n].
     */
    val categoryKeys = categories.keys.toTypedArray()

    /**
     * Counts the snapshot, not the live map.
     */
    override fun getItemCount(): Int = categoryKeys.size

    /**
     * Every row view is nullable and each use goes through ?., so a layout lacking one of these
     * ids just leaves that part unset.
     */
    inner class CategoryViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val titleView: TextView? = view.findViewById(R.id.category_title)
        val subtitleView: TextView? =
            view.findViewById(R.id.subtitle)
        val iconView: ImageView? = view.findViewById(R.id.cs_icon)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoryViewHolder {
        // Inflated with attachToRoot false so the RecyclerView adds the row itself while the
        // parent's layout params still apply.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)

        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: CategoryViewHolder,
        position: Int
    ) {
        val key = categoryKeys[position]
        // Null when the key has since left the map: the title is then cleared, the count shows as
        // "null" and the size is formatted from 0.
        val category = categories[key]
        holder.titleView?.text = category?.categoryName
        // Fills the category_subtitle format with two arguments in order, the item count as a
        // string and then the formatted total size; a missing size is formatted as 0.
        holder.subtitleView?.text =
            context.getString(R.string.category_subtitle, "${category?.totalItems}", com.evdadex.share.util.FileUtils.formatFileSize(category?.totalSize ?: 0))

        // Names must match exactly, including the spelling "Calendar". An unmatched name sets no
        // icon, so a recycled row keeps whatever icon it showed before.
        when {
            (category?.categoryName == "Images") -> {
                // Each matching branch loads its drawable through ContextCompat with the adapter's
                // context; at most one branch runs per bind.
                holder.iconView?.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_images
                    )
                )
            }

            (category?.categoryName == "Videos") -> {
                holder.iconView?.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_videos
                    )
                )
            }

            (category?.categoryName == "Audio") -> {
                holder.iconView?.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_audios
                    )
                )
            }

            (category?.categoryName == "Documents") -> {
                holder.iconView?.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_documents
                    )
                )
            }

            (category?.categoryName == "Calendar") -> {
                holder.iconView?.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_calendar
                    )
                )
            }

            (category?.categoryName == "Call Logs") -> {
                holder.iconView?.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_call_logs
                    )
                )
            }

            (category?.categoryName == "Apps") -> {
                holder.iconView?.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_apps
                    )
                )
            }

            (category?.categoryName == "SMS") -> {
                holder.iconView?.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.sms
                    )
                )
            }

            (category?.categoryName == "Contacts") -> {
                holder.iconView?.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_contacts
                    )
                )
            }

            (category?.categoryName ?: null) == "Others" -> {
                holder.iconView?.setImageDrawable(
                    a_2.getDrawable(
                        context, R.drawable.ic_others
                    )
                )
            }
        }
    }
}
