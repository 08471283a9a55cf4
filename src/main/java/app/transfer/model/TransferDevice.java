/*
 * Gson-mapped transfer peer record holding a device name, a peer name and address, and a map from
 * string keys to lists of file data. Equality and hashing use deviceName alone, so records
 * differing only in peer or map data are treated as one.
 */
package app.transfer.model;

import com.google.gson.annotations.SerializedName;
import com.evdadex.share.models.TransferFileData;

import java.util.ArrayList;
import java.util.Map;

public class TransferDevice extends TransferModel {
    @SerializedName("deviceName")
    private String deviceName;
    /**
     * The JSON names differ from the field names, so changing an annotation value changes the
     * serialized form while renaming the field does not.
     */
    @SerializedName("FUb")
    private String peerName;
    @SerializedName("GUb")
    private String peerAddress;
    @SerializedName("HUb")
    private Map<String, ArrayList<TransferFileData>> transferMap;

    public final String getPeerName() {
        return peerName;
    }

    public final Map<String, ArrayList<TransferFileData>> getTransferMap() {
        return transferMap;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public final void setTransferMap(Map<String, ArrayList<TransferFileData>> transferMap) {
        this.transferMap = transferMap;
    }

    @Override
    public final boolean equals(Object obj) {
        // Expects obj to be a TransferDevice and deviceName to be set before comparing.
        return this.deviceName.equals(((TransferDevice) obj).deviceName);
    }

    public final void setPeerAddress(String peerAddress) {
        this.peerAddress = peerAddress;
    }

    @Override
    public final int hashCode() {
        return this.deviceName.hashCode();
    }
}
