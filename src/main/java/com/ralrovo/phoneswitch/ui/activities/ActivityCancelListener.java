/*
 * Dialog cancel callback whose only action is reading BasePermissionActivity.DEFAULT_VALUE into a
 * local variable.
 */
package com.ralrovo.phoneswitch.ui.activities;

import android.content.DialogInterface;

public final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        int defaultValue = BasePermissionActivity.DEFAULT_VALUE;
    }
}
