/*
 * A no-argument function that hands its stored item and view to the holder's onMessagesClicked;
 * item must be non-null.
 */
package com.ralrovo.phoneswitch.ui.adapters

import android.view.View
import app.gallery.model.CategoryData

internal class MessagesClickAction(
    private val holder: CategoryAdapter.CategoryViewHolder,
    private val item: CategoryData?,
    private val itemView: View
) : () -> Unit {
    override fun invoke() {
        holder.onMessagesClicked(item!!, itemView)
    }
}
