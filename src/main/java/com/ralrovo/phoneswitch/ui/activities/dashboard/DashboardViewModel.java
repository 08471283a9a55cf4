/*
 * Holds dashboard display state as LiveData: title, subtitle and status text, plus a byte total
 * and a Context set from outside. Nothing here fills them, so the values stay null until another
 * class sets them.
 */
package com.ralrovo.phoneswitch.ui.activities.dashboard;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class DashboardViewModel extends ViewModel {

    public DashboardViewModel() {
        super();

    }

    public Context context;

    public final MutableLiveData<String> title = new MutableLiveData<>();

    public final MutableLiveData<String> subtitle = new MutableLiveData<>();

    public final MutableLiveData<String> status = new MutableLiveData<>();

    public final MutableLiveData<Long> totalBytes = new MutableLiveData<>();
}
