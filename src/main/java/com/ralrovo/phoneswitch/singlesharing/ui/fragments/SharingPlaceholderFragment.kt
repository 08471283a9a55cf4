/*
 * Shows a placeholder layout whose bottom bar, once the view exists, gets a CheckBoxClickListener
 * built from this fragment and the value 3.
 */
package com.ralrovo.phoneswitch.singlesharing.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.fragments.BaseFragment
import app.listeners.CheckBoxClickListener

class SharingPlaceholderFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        val root = inflater.inflate(R.layout.fragment_sharing_placholder, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bottomBar = view.findViewById<TextView>(R.id.bottomBar)
        bottomBar.setOnClickListener(CheckBoxClickListener(this, 3));
    }
}
