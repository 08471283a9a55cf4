/*
 * Shows a list of header sections, each with its own nested vertical list of transfer items. Each
 * header string is both the row's title and the key into pauseMap, and the list found there feeds
 * a TransferFileAdapter built on every bind. The same listener is handed to every nested adapter.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrovo.phoneswitch.R
import com.evdadex.share.models.TransferFileData

class CategoryAdapter2(
    private val context: Context,
    private val headers: ArrayList<String>,
    private val pauseMap: HashMap<String, ArrayList<TransferFileData>>,
    private val onDeleteClick: TransferFileAdapter.TransferItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = headers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_category, parent, false)
        val holder = CategoryViewHolder(view)
        // The holder's lateinit views are set here, right after creation, so onBindViewHolder can
        // read them; reading either one before this point would throw.
        holder.headerView = view.findViewById(R.id.header_text)
        holder.recyclerView = view.findViewById(R.id.recycler_view)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as CategoryViewHolder
        holder.headerView.text = headers[position]

        val layoutManager = LinearLayoutManager(context)
        holder.recyclerView.layoutManager = layoutManager

        val itemList = pauseMap[headers[position]]
        // A header with no entry in pauseMap gets a null adapter, so its nested list shows nothing
        // while the header itself still shows.
        holder.recyclerView.adapter = itemList?.let {
            TransferFileAdapter(context, it, onDeleteClick)
        }
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var headerView: TextView
        lateinit var recyclerView: RecyclerView
    }
}
