package com.ralrovo.phoneswitch.singlesharing.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.p_2;

/**
 * Holds one shared text value; observer is null until assigned from outside.
 */
public final class TextViewModel extends ViewModel {

    public final MutableLiveData<String> text = new MutableLiveData<>();

    public p_2 observer;
}
