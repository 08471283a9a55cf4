/*
 * Wraps the default SharedPreferences for a context and opens one editor at construction, which is
 * reused for every edit made through this instance.
 */
package com.ralrovo.phoneswitch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceHelper {

  public final SharedPreferences prefs;
  public final SharedPreferences.Editor editor;

  public PreferenceHelper(Context co) {
    prefs = PreferenceManager.getDefaultSharedPreferences(co);
    editor = prefs.edit();
  }
}
