/*
 * Carries the full generic type LinkedHashMap<String, CategoryData> for Gson, which erasure would
 * otherwise lose.
 */
package com.evdadex.share.activity;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

import app.gallery.model.CategoryData;

class LinkedMapTypeToken extends TypeToken<LinkedHashMap<String, CategoryData>> {
    public LinkedMapTypeToken() {
    }
}
