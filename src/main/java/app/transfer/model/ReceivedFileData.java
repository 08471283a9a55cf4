package app.transfer.model;

import app.gallery.model.CategoryData;

import java.util.ArrayList;

/**
 * One received session as stored in the "ReceivedFilesList" preferences: the sender's name, the
 * received categories (the file list), their total size, the date and the entry's key.
 */
public class ReceivedFileData {
    private String key;
    private String sessionName;
    private ArrayList<CategoryData> categoryList = new ArrayList<>();
    private long totalSize;
    private String date;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public ArrayList<CategoryData> getCategoryList() {
        return categoryList;
    }

    public void setFileList(ArrayList<CategoryData> fileList) {
        this.categoryList = fileList;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
