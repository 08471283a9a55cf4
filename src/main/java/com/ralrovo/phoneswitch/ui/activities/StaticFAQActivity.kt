/*
 * Shows a static FAQ screen whose toolbar up arrow closes it. Tapping sendDataText saves the
 * FaqQuaryButtonClick flag as true and then closes the screen.
 */
package com.ralrovo.phoneswitch.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.util.PreferenceHelper

class StaticFAQActivity : BasePermissionActivity(), View.OnClickListener {
    private lateinit var sendDataText: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var preferences: PreferenceHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_static_faq)
        toolbar = findViewById(R.id.faq_toolbar)
        sendDataText = findViewById(R.id.sendDataText)
        setSupportActionBar(toolbar)
        // The toolbar title color and the up arrow are set only once setSupportActionBar has
        // produced an action bar.
        if (supportActionBar != null) {
            toolbar!!.setTitleTextColor(resources.getColor(R.color.textColor1))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }

        preferences = PreferenceHelper(this)
        sendDataText!!.setOnClickListener(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onClick(view: View?) {
        if (view != null && view.id == R.id.sendDataText) {
            // commit writes the flag synchronously before finish is called, so the screen shown
            // next can already read it; finish here resolves to the activity, not the editor.
            preferences.editor.apply {
                putBoolean("FaqQuaryButtonClick", true).commit()
                finish()
            }

        }

    }
}
