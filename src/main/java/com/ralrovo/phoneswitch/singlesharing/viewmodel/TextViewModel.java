package com.ralrovo.phoneswitch.singlesharing.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds one shared text value; observer is null until assigned from outside. MainActivity also
 * keeps the selection label it shows in totalSelectedSize, and the picker registers itself as the
 * listener of the platform sheet.
 */
public final class TextViewModel extends ViewModel {

    public final MutableLiveData<String> text = new MutableLiveData<>();

    public final MutableLiveData<String> totalSelectedSize = new MutableLiveData<>();

    public final MutableLiveData<Integer> documentCount = new MutableLiveData<>();

    public LifecycleOwner observer;

    public listeners.ActivityProvider activityProvider;

    public listeners.SenderChoiceListener listener;

    public void setListener(listeners.SenderChoiceListener listener) {
        this.listener = listener;
    }

    public void setDocumentCount(int count) {
        documentCount.setValue(count);
    }
}
