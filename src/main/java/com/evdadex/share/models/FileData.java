/*
 * Describes one shareable file or media item: its path, metadata, media dimensions and state
 * flags, sent by Java serialization or Gson. totalSize is private behind a getter and setter, and
 * its SerializedName keeps the JSON key the same as the field name.
 */
package com.evdadex.share.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileData implements Serializable {
    public long lastModified;
    public long duration;
    public String path;
    public String thumbnailPath;
    public String title;
    public String mimeType;
    public String extension;
    public String artist;
    public String album;
    public int type;
    public int category;
    public int width;
    public int height;
    @SerializedName("totalSize")
    private long totalSize;

    public boolean hidden;
    public boolean favorite;
    public boolean shared;


    public String owner;
    public String checksum;


    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
