/*
 * Describes a transfer request or item: file identity, size and type, a per-category list, the
 * share type, an import flag and the sending device. Gson maps each private field through its
 * SerializedName key, so those keys, not the field names, define the JSON format. Setters fill an
 * instance before it is sent, getters read one that was received, and equals and hashCode compare
 * a fixed set of eight fields.
 */
package com.evdadex.share.models;

import app.gallery.model.BaseDataModel;

import com.google.gson.annotations.SerializedName;

import app.gallery.model.CategoryData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class TransferFileData extends BaseDataModel implements Serializable {
    /**
     * The JSON key says size but the value is a file count; the byte size travels separately in
     * size.
     */
    @SerializedName("fileSize")
    private int fileCount;
    @SerializedName("TransferListCategory")
    private HashMap<String, CategoryData> transferList;
    @SerializedName("IUb")
    private List<String> fileIds;

    @SerializedName("Rq")
    private String requestId;
    @SerializedName("KUb")
    private String path;
    @SerializedName("sib")
    private String fileName;
    @SerializedName("LUb")
    private String mimeType;
    @SerializedName("JUb")
    private long size;
    @SerializedName("SHARE_TYPE")
    private int shareType;
    @SerializedName("IMPORT_DATA")
    private boolean importData;
    /**
     * Public and unannotated, so Gson writes it under its own name; it plays no part in equals or
     * hashCode.
     */
    public boolean checked = false;

    @SerializedName("DEVICENAME")
    private String deviceName;

    public boolean isImportData() {
        return importData;
    }

    public String getRequestId() {
        return requestId;
    }




    public HashMap<String, CategoryData> getTransferList() {
        return transferList;
    }

    public String getFileName() {
        return fileName;
    }

    public int getShareType() {
        return shareType;
    }

    /**
     * Joins eight fields into one string on each side and compares the two strings; fileIds,
     * transferList, importData and checked are ignored. Null fields become "null", so fileName
     * "a.jpg", requestId "r1", path "/x", size 10, fileCount 1, mimeType "image/jpeg", shareType 2
     * and no deviceName give "a.jpgr1/x101image/jpeg2null".
     */
    @Override
    public boolean equals(Object obj) {
        TransferFileData transferFileData = (TransferFileData) obj;
        return (fileName + requestId + path + size + fileCount + mimeType + shareType + deviceName)
                .equals(transferFileData.fileName + transferFileData.requestId + transferFileData.path + transferFileData.size + transferFileData.fileCount + transferFileData.mimeType + transferFileData.shareType + transferFileData.deviceName);
    }

    /**
     * Hashes the same joined string that equals compares, so objects that compare equal also hash
     * alike.
     */
    @Override
    public int hashCode() {
        return (fileName + requestId + path + size + fileCount + mimeType + shareType + deviceName).hashCode();
    }


    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }


    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setImportData(boolean importData) {
        this.importData = importData;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTransferList(HashMap<String, CategoryData> transferList) {
        this.transferList = transferList;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
