/*
 * Shows one storage-gauge row per folderList entry. updateStats stores used, total and count text
 * plus a progress value in adapter fields, then rebinds every row. Because these values live on
 * the adapter, every visible row shows the same numbers. Binding hides "TYPE_VIEW_ADS" entries,
 * writes the text, resets the gauge to 0 of 100 in white, and starts a GaugeAnimator thread that
 * steps it up toward progress.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.util.GaugeView
import java.util.ArrayList

class FolderAdapter(val context: Context, val folderList: ArrayList<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These values are read by every bound row, and updateStats sets them together.
     */
    var usedValue: String? = null
    var totalValue: String? = null
    var countText: String? = null
    /**
     * This is the gauge target on the 0–100 scale set in onBindViewHolder; it is narrowed to Int
     * for the animator.
     */
    var progress: Long = 0

    fun updateStats(
        used: String?, total: String?, count: String?,
        speed1: String?, speed2: String?, speed3: String?, progress: Long
    ) {
        totalValue = total
        countText = count
        usedValue = used
        this.progress = progress

        // The whole list is rebound because every row displays these shared values.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return folderList.size
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    /**
     * Each position returns its own view type, so a holder created for one position is never
     * reused for another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val folderViewHolder = holder as FolderViewHolder
        // The "TYPE_VIEW_ADS" marker entries are kept in the list but hidden.
        val flag = folderList[position] == "TYPE_VIEW_ADS"

        val layout = folderViewHolder.container
        if (flag) {
            layout.visibility = View.GONE
        } else {
            val builder =
                "/$totalValue $usedValue"
            folderViewHolder.sizeView.text = builder
            folderViewHolder.countView.text = "$countText"
            layout.visibility = View.VISIBLE


            // The gauge is reset to 0 before animating, so each bind starts the sweep from zero.
            folderViewHolder.gauge.setValue(0)
            folderViewHolder.gauge.setMaxValue(100)
            folderViewHolder.gauge.setRedColor2(255)
            folderViewHolder.gauge.setGreenColor2(255)
            folderViewHolder.gauge.setBlueColor2(255)
            folderViewHolder.gauge.setRedColor1(255)
            folderViewHolder.gauge.setGreenColor1(255)
            folderViewHolder.gauge.setBlueColor1(255)
            // A new animator thread is started on every bind of a visible row.
            val gaugeAnimator = GaugeAnimator(progress.toInt(),this, folderViewHolder.gauge)
            gaugeAnimator.start()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Inflating with attachToParent false lets RecyclerView add the view itself.
        val inflate = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_storage_gauge, parent, false)
        val folderViewHolder = FolderViewHolder(inflate)
        inflate.findViewById<GaugeView>(R.id.gaugeView
        ).also { folderViewHolder.gauge = it }
        folderViewHolder.container = inflate.findViewById(R.id.container)

        inflate.findViewById<TextView>(R.id.countText
        ).also { folderViewHolder.countView = it }
        inflate.findViewById<TextView>(R.id.leftText
        ).also { folderViewHolder.sizeView = it }

        return folderViewHolder
    }

    /**
     * These lateinit views are filled in onCreateViewHolder before any bind. Reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    inner class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var gauge: GaugeView
        lateinit var container: RelativeLayout
        lateinit var countView: TextView
        lateinit var sizeView: TextView
    }
}
