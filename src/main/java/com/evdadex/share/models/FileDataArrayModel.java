/*
 * Bundles a success flag, the sending device, a single-sharing marker and a file list into one
 * serializable payload.
 */
package com.evdadex.share.models;

import java.io.Serializable;
import java.util.ArrayList;

public class FileDataArrayModel implements Serializable {
    public Boolean success;
    public DeviceInfo device;
    public Boolean singleSharing;
    public ArrayList<FileData> files;

}
