/*
 * Shows one row per header string. Each row holds the header reformatted as a date and a nested
 * vertical list of that header's FileItem2 entries from pauseMap. The list is built with a new
 * ReceivedFilesAdapter that shares onDeleteClick.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.transfer.model.FileItem2
import com.ralrovo.phoneswitch.R
import java.text.SimpleDateFormat

class PauseGroupAdapter(
    val context: Context,
    val headers: ArrayList<String>,
    val pauseMap: HashMap<String, ArrayList<FileItem2>>,
    val onDeleteClick: ReceivedFilesAdapter.FileActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = headers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pause_group, parent, false)
        val holder =  PauseGroupViewHolder(view)
        holder.dateText = view.findViewById<TextView>(R.id.dateText)
        holder.childList = view.findViewById<RecyclerView>(R.id.childList)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as PauseGroupViewHolder
        // Headers must match dd-MM-yyyy hh:mm:ss, or parse throws ParseException. The output keeps
        // the same fields and only changes the month from a number to its short name in the
        // default locale.
        val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
        val date = sdf.parse(headers[position])
        val targetFormat =
            SimpleDateFormat("dd MMM yyyy hh:mm:ss")

        val formatted = targetFormat.format(date)
        holder.dateText.setText(formatted)

        // A new layout manager and child adapter are created on every bind, so a recycled row
        // drops its previous inner list.
        val layoutManager = LinearLayoutManager(context)

        holder.childList.setLayoutManager(layoutManager)
        val items = pauseMap[headers[position]]
        // A header missing from pauseMap gives a null adapter, so that row's inner list shows
        // nothing.
        val adapter = items?.let {
            ReceivedFilesAdapter(context, it, onDeleteClick)
        }
        holder.childList.setAdapter(adapter)
    }

    inner class PauseGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var dateText: TextView
        lateinit var childList: RecyclerView
    }
}
