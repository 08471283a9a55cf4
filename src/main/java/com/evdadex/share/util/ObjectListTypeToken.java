/*
 * Gson type token capturing List<Object> so Gson can rebuild an untyped list.
 */
package com.evdadex.share.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ObjectListTypeToken extends TypeToken<List<Object>> {

    public ObjectListTypeToken() {

    }
}
