/*
 * Holds a paused transfer's stored state as getter and setter pairs, with no checks or logic. The
 * empty constructor leaves references null and numbers at 0, and the full constructor sets every
 * field except progress. Aliases write the same field, so the last write under any name wins:
 * setHeader("Today") makes getDate and getTransferDate return "Today" too. The map and list are
 * kept by reference, so later changes the caller makes to them show through every accessor.
 */
package app.transfer.model;

import app.gallery.model.CategoryData;
import app.gallery.model.FileData2;
import app.gallery.model.FoldersData;
import com.evdadex.share.models.FileData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One paused transfer, as SavePauseDataTask stores it and a resume reads it back. Each value has
 * one field; the other names that the store, the task and the screens use are accessors of it
 * (for example folders = transferMap = pauseEntries: the category map handed to setFolders, and
 * files = fileList = fileDataList: the FileData list whose first entry holds the total size).
 */
public class FileItem2 {
    /**
     * Read and set only as key, since no alias refers to it.
     */
    private String key;
    /**
     * Reached as sender and senderDevice.
     */
    private String sender;
    /**
     * Reached as receiver and receiverDevice.
     */
    private String receiver;
    /**
     * Reached as prefix and senderPlatform.
     */
    private String prefix;
    /**
     * Reached as category and categoryData. foldersData and fileData below have one name each.
     */
    private CategoryData category;
    private FoldersData foldersData;
    private FileData2 fileData;
    /**
     * Reached as date, transferDate and header.
     */
    private String date;
    /**
     * Reached as lastModified and totalTransferSize, so both names read the same long.
     */
    private long lastModified;
    /**
     * Reached as duration and currentTransferSize.
     */
    private long duration;
    /**
     * Reached as type and shareType.
     */
    private int type;
    private HashMap<String, CategoryData> folders;
    private ArrayList<FileData> files;
    /** Read by the paused-transfer list (FileActionClickListener); nothing records it, so it stays 0. */
    private int progress;

    public FileItem2() {
    }

    /**
     * The lastModified argument is what getTotalTransferSize returns, and the duration argument is
     * what getCurrentTransferSize returns.
     */
    public FileItem2(String key, String sender, String receiver, String prefix, CategoryData category,
                     FoldersData foldersData, FileData2 fileData, String date, long lastModified,
                     long duration, int type, HashMap<String, CategoryData> folders,
                     ArrayList<FileData> files) {
        this.key = key;
        this.sender = sender;
        this.receiver = receiver;
        this.prefix = prefix;
        this.category = category;
        this.foldersData = foldersData;
        this.fileData = fileData;
        this.date = date;
        this.lastModified = lastModified;
        this.duration = duration;
        this.type = type;
        this.folders = folders;
        this.files = files;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String value) {
        this.sender = value;
    }

    public String getSenderDevice() {
        return sender;
    }

    public void setSenderDevice(String value) {
        this.sender = value;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String value) {
        this.receiver = value;
    }

    public String getReceiverDevice() {
        return receiver;
    }

    public void setReceiverDevice(String value) {
        this.receiver = value;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String value) {
        this.prefix = value;
    }

    public String getSenderPlatform() {
        return prefix;
    }

    public void setSenderPlatform(String value) {
        this.prefix = value;
    }

    public CategoryData getCategory() {
        return category;
    }

    public void setCategory(CategoryData value) {
        this.category = value;
    }

    public CategoryData getCategoryData() {
        return category;
    }

    public void setCategoryData(CategoryData value) {
        this.category = value;
    }

    public FoldersData getFoldersData() {
        return foldersData;
    }

    public void setFoldersData(FoldersData value) {
        this.foldersData = value;
    }

    public FileData2 getFileData() {
        return fileData;
    }

    public void setFileData(FileData2 value) {
        this.fileData = value;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String value) {
        this.date = value;
    }

    public String getTransferDate() {
        return date;
    }

    public void setTransferDate(String value) {
        this.date = value;
    }

    public String getHeader() {
        return date;
    }

    public void setHeader(String value) {
        this.date = value;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long value) {
        this.lastModified = value;
    }

    public long getTotalTransferSize() {
        return lastModified;
    }

    /**
     * Overwrites whatever setLastModified wrote. For example, setLastModified(5) followed by
     * setTotalTransferSize(900) leaves both getters at 900.
     */
    public void setTotalTransferSize(long value) {
        this.lastModified = value;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long value) {
        this.duration = value;
    }

    public long getCurrentTransferSize() {
        return duration;
    }

    /**
     * Writes the same field as setDuration, so whichever of the two runs last decides both
     * getters.
     */
    public void setCurrentTransferSize(long value) {
        this.duration = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        this.type = value;
    }

    public int getShareType() {
        return type;
    }

    public void setShareType(int value) {
        this.type = value;
    }

    public HashMap<String, CategoryData> getFolders() {
        return folders;
    }

    public void setFolders(HashMap<String, CategoryData> value) {
        this.folders = value;
    }

    public HashMap<String, CategoryData> getTransferMap() {
        return folders;
    }

    public void setTransferMap(HashMap<String, CategoryData> value) {
        this.folders = value;
    }

    public HashMap<String, CategoryData> getPauseEntries() {
        return folders;
    }

    /**
     * Also replaces the map behind getFolders and getTransferMap. Passing null makes all three
     * return null.
     */
    public void setPauseEntries(HashMap<String, CategoryData> value) {
        this.folders = value;
    }

    public ArrayList<FileData> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<FileData> value) {
        this.files = value;
    }

    public ArrayList<FileData> getFileList() {
        return files;
    }

    public void setFileList(ArrayList<FileData> value) {
        this.files = value;
    }

    public ArrayList<FileData> getFileDataList() {
        return files;
    }

    /**
     * Also replaces the list behind getFiles and getFileList. The list is stored as given, not
     * copied.
     */
    public void setFileDataList(ArrayList<FileData> value) {
        this.files = value;
    }

    /**
     * Always 0 for instances built here, because neither constructor nor any setter writes
     * progress.
     */
    public int getProgress() {
        return progress;
    }
}
