/*
 * Background task that records one finished transfer in the on-disk history. It wraps the transfer
 * details in a TransferFileData and files it in a new TransferDevice under a timestamp key. It
 * then hands that device to TransferPrefs.saveObject.
 */
package com.evdadex.share.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evdadex.share.models.TransferFileData;

import app.dispatch.TransferManager;
import app.transfer.model.TransferDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SaveTransferTask extends AsyncTask {
    public final boolean isSender;
    public final String deviceName;
    public final String senderName;
    public final List files;
    public final long totalSize;
    public final int fileCount;
    public final HashMap extras;

    public SaveTransferTask(boolean isSender, String deviceName, String senderName, List files, long totalSize, int fileCount, HashMap extras) {
        this.isSender = isSender;
        this.deviceName = deviceName;
        this.senderName = senderName;
        this.files = files;
        this.totalSize = totalSize;
        this.fileCount = fileCount;
        this.extras = extras;

    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // execute must be given a Context as its first parameter; any other first argument fails
        // this cast.
        Context context = (Context) objArr[0];

        String userName = PreferencesHolder.getInstance(context).getUserName();
        ArrayList data;
        String senderName, deviceName;
        // The local user name from PreferencesHolder fills the sender side when this device sent
        // and the receiving side when it received; deviceName holds the peer either way.
        if (this.isSender) {
            senderName = userName;
            deviceName = this.deviceName;
        } else {
            senderName = this.deviceName;
            deviceName = userName;
        }
        Date time = Calendar.getInstance().getTime();
        // The formatted current time is the key for both the TransferDevice and the saved history
        // entry, so two saves that format to the same text share a key and saveObject's map put
        // keeps only the later one.
        String peerName = AppUtils.dateTimeFormat.format(time);
        boolean isSender = this.isSender;
        TransferDevice transferDevice = new TransferDevice();
        // A null peer device name is stored as "IOS" on the device record, while the
        // TransferFileData below keeps the raw, possibly null, this.deviceName.
        if (this.deviceName == null) {
            transferDevice.setDeviceName("IOS");
        } else {
            transferDevice.setDeviceName(this.deviceName);
        }

        transferDevice.setPeerAddress(this.senderName);

        transferDevice.setPeerName(peerName);
        Log.d("Prefs", "Test getDeviceTransferInfoList Saved111..." + transferDevice.getTransferMap());

        Map transferMap = transferDevice.getTransferMap();
        if (transferMap == null) {
            transferMap = new HashMap();
            data = null;
        } else {
            data = (ArrayList) transferMap.get(peerName);
        }
        if (data == null) {
            data = new ArrayList();
        }
        ArrayList list = data;
        // fileName receives the resolved sender, requestId the resolved receiver, mimeType the raw
        // senderName and path the timestamp key.
        TransferFileData transferFileData = new TransferFileData();
        transferFileData.setFileIds(this.files);
        transferFileData.setSize(this.totalSize);
        transferFileData.setPath(peerName);
        transferFileData.setFileName(senderName);
        transferFileData.setRequestId(deviceName);
        transferFileData.setMimeType(this.senderName);
        transferFileData.setFileCount(this.fileCount);
        transferFileData.setTransferList(this.extras);
        transferFileData.setImportData(false);
        TransferFileData holder = transferFileData;
        if (isSender) {
            holder.setShareType(1);

        } else {
            holder.setShareType(2);
        }
        holder.setDeviceName(this.deviceName);
        // Inserting at index 0 keeps the newest entry first in the list stored under this key.
        list.add(0, holder);
        transferMap.put(peerName, list);
        transferDevice.setTransferMap(transferMap);
        if (transferDevice.getPeerName() != null) {
            TransferManager.appContext = context;
            TransferManager.instance.setCategoryName(peerName);
            TransferPrefs.saveObject(transferDevice, peerName);
        }

        return null;
    }
}
