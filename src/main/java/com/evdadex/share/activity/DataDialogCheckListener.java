/*
 * Saves a checkbox's state as the TO_SHOW_DATA_DIALOG flag in the prefs_local_share preferences
 * each time the box is toggled, so the choice persists across launches.
 */
package com.evdadex.share.activity;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class DataDialogCheckListener implements CompoundButton.OnCheckedChangeListener {


    public final ReceiverShareActivity activity;

    public DataDialogCheckListener(ReceiverShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Mode 0 is MODE_PRIVATE, so only this app reads the file.
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("prefs_local_share", 0).edit();
        editor.putBoolean("TO_SHOW_DATA_DIALOG", checked);
        // commit() writes synchronously before returning, unlike apply().
        editor.commit();
    }

}
