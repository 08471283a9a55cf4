/*
 * Keeps transfer history as one JSON file: a TransferDataEntity whose extras map keys each
 * transfer to the JSON of its TransferDevice. Every read parses the whole file again. Every write
 * through saveObject or deleteObject loads the file, changes one entry and rewrites it whole
 * through writeHistory.
 */
package com.evdadex.share.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evdadex.share.models.TransferDataEntity;

import app.transfer.model.TransferDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TransferPrefs {


    /**
     * Returns null when no history can be read or it has no extras map. Otherwise it decodes each
     * stored value, logging and skipping any that Gson rejects, so the list may be shorter than
     * the map.
     */
    public static ArrayList<TransferDevice> getDeviceTransferInfoList() {
        Object object = getSavedObject();
        if (object == null) {
            return null;
        }
        TransferDataEntity transfer = (TransferDataEntity) object;
        Map<String, String> extras = transfer.extras;
        Log.d("Prefs", "Hello getDeviceTransferInfoList dfsgksjkd " + extras + " " + transfer);
        if (extras == null) {
            return null;
        }
        Collection collection = extras.values();
        ArrayList<TransferDevice> devicesList = new ArrayList<>();
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            String jsonObject = (String) iterator.next();
            Log.d("Prefs", "Test getDeviceTransferInfoList1111..." + collection + "   " + collection.size() + "  " + jsonObject);
            try {

                TransferDevice transferDevice = new Gson().fromJson(jsonObject, TransferDevice.class);
                devicesList.add(transferDevice);
            } catch (IllegalStateException | JsonSyntaxException e) {
                System.out.println("Prefs.getDeviceTransferInfoList" + e);
            }

        }
        return devicesList;
    }

    public static File getHistoryFile() {
        // Uses History/ under AppUtils.getCloneFolder; when that folder is missing only mkdir is
        // called, which creates the last level alone.
        File cloneDir = AppUtils.getCloneFolder("History/");
        File historyFile;
        if (cloneDir.exists()) {
            historyFile = new File(cloneDir, "history");
            historyFile.getParentFile().mkdirs();
        } else {
            cloneDir.mkdir();
            historyFile = new File(cloneDir, "history");
        }
        return historyFile;
    }

    public static Object getSavedObject() {
        StringBuilder stringBuilder = new StringBuilder();
        // A missing or unreadable file is ignored here and leaves an empty string.
        try {
            BufferedReader reader = new BufferedReader(new FileReader(getHistoryFile()));
            do {
                String line = reader.readLine();
                if (line == null)
                    break;
                stringBuilder.append(line).append('\n');
            } while (true);
            reader.close();
        } catch (IOException e) {
        }
        String str = stringBuilder.toString();
        Log.d("Prefs", "Hello getSavedObject hihihihi " + str);
        try {
            // Gson turns empty input into null, so sessionHistory.toString() then throws and the
            // catch returns null; malformed JSON lands in the same catch.
            TransferDataEntity sessionHistory = (TransferDataEntity) new Gson().fromJson(str, TransferDataEntity.class);
            Log.d("Prefs", "Hello getSavedObject hihihihi oopoppo " + sessionHistory.toString());
            return sessionHistory;

        } catch (Exception e) {
            Log.d("Prefs", "Hello getSavedObject hihihihi caztch " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rewrites the file even when deviceId is absent; nothing is written when there is no readable
     * history or no extras map.
     */
    public static void deleteObject(String deviceId) {
        Object transferData = getSavedObject();
        if (transferData != null) {
            TransferDataEntity transfer = (TransferDataEntity) transferData;
            Map<String, String> transferList = transfer.extras;
            if (transferList != null) {

                transferList.remove(deviceId);
                String json = new Gson().toJson(transfer);
                Log.d("Prefs", "Test getDeviceTransferInfoList saveObject...delete item" + deviceId + "  " + json);
                writeHistory(json);
            }
        }
    }

    /**
     * Stores the JSON of value under deviceId, replacing any entry with the same key.
     */
    public static void saveObject(Object value, String deviceId) {

        Object transferData = getSavedObject();
        if (transferData != null) {

            TransferDataEntity transfer = (TransferDataEntity) transferData;
            Map<String, String> transferList = transfer.extras;

            try {

                Gson gson = new Gson();
                String jsonObject = gson.toJson(value);

                Log.d("Prefs", "Test getDeviceTransferInfoList saveObject..." + deviceId + "  " + jsonObject);
                // If the stored entity has no extras map, this put throws, the catch logs it and
                // the file stays untouched.
                transferList.put(deviceId, jsonObject);

                String json = gson.toJson(transfer);
                writeHistory(json);
            } catch (Exception e) {
                Log.d("Prefs", "Hello saveObject fksgjas >>>>>> 001 " + e.getMessage());
                e.printStackTrace();
            }
        } else {


            // With no readable history, a fresh entity holding only this entry is written,
            // replacing whatever the file held, including unparsable content.
            transferData = new HashMap<String, String>();
            try {

                Gson gson = new Gson();
                String jsonObject = gson.toJson(value);
                ((HashMap<String, String>) transferData).put(deviceId, jsonObject);

                TransferDataEntity transfer = new TransferDataEntity();
                transfer.extras = (Map<String, String>) transferData;

                String json = gson.toJson(transfer);
                Log.d("Prefs", "Test getDeviceTransferInfoList saveObject... 009 aaa" + deviceId + "  " + json);
                writeHistory(json);

            } catch (Exception e) {
                Log.d("Prefs", "Hello saveObject fksgjas >>>>>> " + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    public static void writeHistory(String json) {
        try {

            // FileWriter without the append flag truncates first, so the file ends up holding
            // exactly json; any failure is swallowed silently.
            FileWriter fileWriter = new FileWriter(getHistoryFile());
            fileWriter.append(json);
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {

        }
    }
}
