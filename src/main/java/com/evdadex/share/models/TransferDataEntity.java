/*
 * Serializable carrier of free-form string key-value extras, starting with an empty map.
 */
package com.evdadex.share.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TransferDataEntity implements Serializable {
    public Map<String, String> extras = new HashMap();
}
