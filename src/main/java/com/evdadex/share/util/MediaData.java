/*
 * Serializable record of one media entry: MediaStore id, type, MIME type, path, size, timestamps,
 * duration and names, plus an optional ApplicationInfo. All fields are public and mutable, with no
 * constructor logic.
 */
package com.evdadex.share.util;

import android.content.pm.ApplicationInfo;

import java.io.Serializable;

public class MediaData implements Serializable {

    public int mediaType;
    public long mediaId;
    public String mediaMimeType;
    public String mediaTitle;
    public String mediaPath;
    public String artistName;
    public String mediaCoverPath;
    public long mediaSize;
    public long dateAdded;
    public long dateModified;
    public long duration;
    public String displayName;
    public ApplicationInfo appInfo;
    public String bucketName;

    @Override
    public final String toString() {
        // Always prefixed with the fixed text "status : false", and leaves out appInfo and
        // bucketName, so two entries differing only there print the same.
        return "status : false,mediaType : " + this.mediaType + ",mediaId : " + this.mediaId + ",mediaMimeType : " + this.mediaMimeType + ",mediaTitle : " + this.mediaTitle + ",mediaPath : " + this.mediaPath + ",artistName : " + this.artistName + ",mediaCoverPath : " + this.mediaCoverPath + ",mediaSize : " + this.mediaSize + ",dateAdded : " + this.dateAdded + ",dateModified : " + this.dateModified + ",duration : " + this.duration + ",displayName : " + this.displayName;
    }
}
