/*
 * Gson type token capturing List<SMS>, letting Gson deserialize JSON arrays into SMS objects.
 */
package com.evdadex.share.util;

import com.google.gson.reflect.TypeToken;
import com.evdadex.share.models.SMS;

import java.util.List;

class SmsListTypeToken extends TypeToken<List<SMS>> {

    public SmsListTypeToken() {

    }
}
