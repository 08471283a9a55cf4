/*
 * Lazily created singleton around the private "AllBackupPreference" SharedPreferences; the first
 * call's context opens the file and later contexts are ignored.
 */
package com.evdadex.share.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesHolder {

    public SharedPreferences preferences;

    public static PreferencesHolder instance = null;

    public static PreferencesHolder getInstance(Context context) {
        if (instance == null) {

            PreferencesHolder holder = new PreferencesHolder();
            holder.preferences = context.getSharedPreferences("AllBackupPreference", context.MODE_PRIVATE);
            instance = holder;
        }
        return instance;
    }



    public final String getUserName() {

        // Returns an empty string when no user name has been stored.
        return this.preferences.getString("user_name", "");
    }

}
