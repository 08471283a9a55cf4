/*
 * Sets up a permission requester with three lambdas and then calls its d(). One lambda just runs
 * function, another shows a dialog built from the message resource, and the third shows a dialog
 * pointing to settings. All three are assigned before d() is called.
 */
package com.ralrovo.phoneswitch.util.premiumhelper

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.ralrovo.phoneswitch.R
import com.ralrovo.phoneswitch.ui.activities.DialogButtonListener
import com.telriro.permissions.MultiplePermissionsRequester
import app.listeners.DismissClickListener

object PermissionsUtils {

    fun requestPermissions(
        context: Context,
        permissionsRequester: MultiplePermissionsRequester,
        message: Int,
        function: () -> Unit,
    ) {

        permissionsRequester.f = { function.invoke() }

        // The dialog's only button hands the requester to DialogButtonListener with code 5; the
        // two lambda parameters are unused.
        permissionsRequester.g = { previousResult, currentPermissions ->
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.permission_required))
            builder.setMessage(context.getString(message))
            builder.setPositiveButton(
                context.getString(R.string.ok),
                DialogButtonListener(permissionsRequester, 5)
            )

            builder.show()
        }

        // The settings dialog appears only when requestPermissionsAgain is true; otherwise this
        // lambda does nothing.
        permissionsRequester.h = { result, previousResult, requestPermissionsAgain ->
            if (requestPermissionsAgain) {
                val builder = AlertDialog.Builder(context)
                builder.setTitle(context.getString(R.string.permission_required))
                builder.setMessage(context.getString(R.string.permission_required_always))
                builder.setPositiveButton(context.getString(R.string.settings), DialogButtonListener(context, 4))
                builder.setNegativeButton(context.getString(R.string.cancel), DismissClickListener(4))
                builder.show()
            }
        }
        permissionsRequester.d()

    }
}
