/*
 * Shared base for the app's fragments: it holds a mode read from DataHelper.countData and manages
 * a single progress dialog.
 */
package com.ralrovo.phoneswitch.ui.fragments

import android.app.Dialog
import androidx.fragment.app.Fragment
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.BaseActivity
import com.ralrovo.phoneswitch.util.DataHelper

abstract class BaseFragment : Fragment() {



    var mode = 0
    var progressDialog: Dialog? = null


    /**
     * Reads the current countData value into mode; a null value leaves mode unchanged, and mode is
     * 0 until it is first set.
     */
    fun loadCount() {
        val isReceive = DataHelper.countData.value

        loadCount(isReceive)
    }

    private fun loadCount(value: Int?) {
        if (value != null) {
            mode = value
        }
    }

    fun dismissDialog() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (ignored: Exception) {
        }
    }

    fun notifyActivity(fragment: BaseFragment) {
        (activity as BaseActivity).replaceFragment(fragment)
    }


    /**
     * Dismisses any dialog already held before creating a new non-cancelable one, so a previous
     * dialog is not left showing; creation failures are only logged.
     */
    fun showDialog() {
        try {
            progressDialog?.dismiss()
        } catch (_: Exception) {
        }
        try {
            progressDialog = Dialog(requireContext(), R.style.ProgressDialogStyle)
            progressDialog?.setContentView(R.layout.layout_progress_dialog)
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    var isReady = false
}
