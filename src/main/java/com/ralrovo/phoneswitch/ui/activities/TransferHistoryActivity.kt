/*
 * Hosts TransferHistoryFragment in content_container_history under a toolbar set as the action
 * bar, and closes when the home item is chosen.
 */
package com.ralrovo.phoneswitch.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.singlesharing.ui.fragments.TransferHistoryFragment

class TransferHistoryActivity : BasePermissionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_history)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val fragment = TransferHistoryFragment()
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding again would stack a second copy. It is tagged with its
        // simple class name for later lookup.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.content_container_history, fragment, TransferHistoryFragment::class.java.simpleName)
            commitAllowingStateLoss()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
