/*
 * Holds one process-wide SharedPreferences reference in a static field, which stays null until
 * assigned.
 */
package com.ralrovo.phoneswitch.util;

import android.content.SharedPreferences;

public final class AppPrefs {
    public static SharedPreferences prefs;
}
