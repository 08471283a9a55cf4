/*
 * Gson type token capturing List<TransferRecord>, so JSON arrays deserialize into TransferRecord
 * lists.
 */
package com.evdadex.share.util;

import com.google.gson.reflect.TypeToken;

import app.transfer.model.TransferRecord;

import java.util.List;

class DeviceListTypeToken extends TypeToken<List<TransferRecord>> {
    public DeviceListTypeToken() {
    }

}
