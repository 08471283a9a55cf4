/*
 * Gson type token that captures LinkedHashMap<String, CategoryData>, so the generic type survives
 * for deserialization.
 */
package com.evdadex.share.activity;

import app.gallery.model.CategoryData;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

class ItemMapTypeToken extends TypeToken<LinkedHashMap<String, CategoryData>> {
    public ItemMapTypeToken() {}
}
