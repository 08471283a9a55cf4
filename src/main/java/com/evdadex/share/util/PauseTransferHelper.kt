/*
 * Stores transfer details in SharedPreferences and marks transfers for a peer. saveTransferInfo
 * writes ReceivedFileData as a Gson string under the key, and does nothing while prefs is null.
 * cancelTransfer finds the TransferDevice whose peerName equals the key and flags the first
 * TransferFileData in that device's transferMap under the same key. It then replaces the stored
 * object for the key through TransferPrefs.
 */
package com.evdadex.share.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.evdadex.share.models.TransferFileData
import app.transfer.model.ReceivedFileData
import app.transfer.model.TransferDevice

object PauseTransferHelper {
    var prefs: SharedPreferences? = null

    fun saveTransferInfo(key: String, recievedFileData: ReceivedFileData?) {
        // Null data is serialised as the string "null".
        val json = Gson().toJson(recievedFileData)
        prefs?.edit()?.apply {
            putString(key, json)
            apply()
        }
    }

    @SuppressLint("SuspiciousIndentation")
    fun cancelTransfer(context: Context, key: String) {
        var transferFileData: TransferFileData? = null

        val deviceTransferInfoList = TransferPrefs.getDeviceTransferInfoList()
        var  transferDevice: TransferDevice? = null
        if (deviceTransferInfoList != null && deviceTransferInfoList.size > 0){
            // There is no break, so if several devices share the peer name, the last one wins.
            for (device in deviceTransferInfoList){
                if (device.peerName == key){
                    transferDevice = device
                }
            }
        }
        if (transferDevice != null){

            val transferMap = transferDevice?.transferMap
            if (transferMap != null){
                transferFileData = transferMap[key]?.get(0)
            }
        }

        if (transferFileData != null){
             // This changes the object inside the device's own map, so the saveObject call below
             // stores the flag.
             transferFileData.isImportData = true
        }

        // The old entry is deleted before the updated device is saved under the same key.
        TransferPrefs.deleteObject(key)
        TransferPrefs.saveObject(transferDevice, key)

    }
}
