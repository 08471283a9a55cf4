/*
 * Gson type token whose subclass keeps List<Object> readable at runtime for deserialization.
 */
package com.evdadex.share.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class AnyListTypeToken extends TypeToken<List<Object>> {

    public AnyListTypeToken() {

    }
}
