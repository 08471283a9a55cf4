package app.listeners

import android.app.Dialog
import android.view.View
import com.ralrovo.phoneswitch.ui.adapters.CategoryAdapter

/**
 * kind 4 closes the dialog it holds (the dashboard's new-features dialog); kind 6 is a category
 * row's load icon, which starts loading that category as a first tap on its checkbox does.
 */
class CheckBoxClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            4 -> (target as Dialog).dismiss()
            6 -> (target as CategoryAdapter.CategoryViewHolder).checkBox.callOnClick()
        }
    }
}
