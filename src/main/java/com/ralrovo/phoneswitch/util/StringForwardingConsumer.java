/*
 * Singleton consumer that casts each value it receives to String and posts it to
 * DataHelper.contactsData; a value that is not a String throws ClassCastException.
 */
package com.ralrovo.phoneswitch.util;

import functions.ValueConsumer;

public final class StringForwardingConsumer<T> implements ValueConsumer {
    public static final StringForwardingConsumer INSTANCE = new StringForwardingConsumer();

    @Override
    public final void accept(Object element) {
    	String it = (String)element;
        DataHelper.contactsData.postValue(it);
    }
}
