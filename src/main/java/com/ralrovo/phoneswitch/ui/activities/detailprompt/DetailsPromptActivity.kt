/*
 * Shows a file's name, size and path, taken as ready-made strings from the launching intent's
 * "name", "size" and "path" extras, and closes when the OK view is tapped. onCreate binds the
 * views and registers the activity itself as the OK listener, and onClick reacts only to that
 * view's id.
 */
package com.ralrovo.phoneswitch.ui.activities.detailprompt

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralrovo.phoneswitch.R

class DetailsPromptActivity : Activity(), View.OnClickListener {
    lateinit var okButton: TextView
    lateinit var nameView: TextView
    lateinit var sizeView: TextView
    lateinit var pathView: TextView
    var filePath: String? = null
    var fileSize: String? = null
    var fileName: String? = null

    override fun onClick(v: View?) {
        if (v?.id == R.id.ok) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.details_prompt_layout)
        okButton = findViewById<TextView>(R.id.ok)
        nameView = findViewById<TextView>(R.id.name_detail)
        sizeView = findViewById<TextView>(R.id.size_detail)
        pathView = findViewById<TextView>(R.id.path_detail)
        okButton.setOnClickListener(this)
        // A missing extra, or a null intent, leaves the field null, and a TextView given null text
        // shows nothing.
        fileName = intent?.getStringExtra("name")
        fileSize = intent?.getStringExtra("size")
        filePath = intent?.getStringExtra("path")
        nameView.text = (fileName)
        sizeView.text = (fileSize)
        pathView.text = (filePath)
    }
}
