/*
 * Holds one scanned peer entry (address, name, type, selection and flag state, scan kind) and
 * passes it between Android components as a Parcel. writeToParcel and CREATOR must handle the
 * fields in the same order, because a Parcel carries no field names.
 */
package com.evdadex.share.connection;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientScanResult implements Parcelable {
    /**
     * Reads the fields back in the exact order writeToParcel wrote them, with each boolean sent as
     * one byte where nonzero means true; scanType is read last and replaces the 5 set by the
     * no-arg constructor.
     */
    public static final Creator<ClientScanResult> CREATOR = new Creator<ClientScanResult>() {
        public ClientScanResult createFromParcel(Parcel source) {
            ClientScanResult clientScanResult = new ClientScanResult();
            clientScanResult.address = source.readString();
            clientScanResult.name = source.readString();
            clientScanResult.type = source.readString();
            clientScanResult.selected = source.readByte() != (byte) 0;
            clientScanResult.extra = source.readString();
            clientScanResult.flag = source.readByte() != (byte) 0;
            clientScanResult.scanType = source.readInt();
            return clientScanResult;
        }

        public ClientScanResult[] newArray(int size) {
            return new ClientScanResult[size];
        }
    };
    public String address;
    public String extra;
    public boolean flag;
    public String name;
    public boolean selected;
    public String type;
    public int scanType;

    /**
     * Marks the entry selected and sets scanType to 5; extra and flag keep their defaults.
     */
    public ClientScanResult(String address, String name, String type) {
        this.scanType = 5;
        this.address = address;
        this.name = name;
        this.type = type;
        this.selected = true;
    }

    public ClientScanResult() {
        this.address = "";
        this.scanType = 5;
    }

    // Leaves every field at its default value.
    public ClientScanResult(int i) {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Compares the concatenation of type and address only, so name, selection, flag and scanType
     * don't matter; a null type is joined as "null".
     */
    public boolean equals(Object o) {
        ClientScanResult clientScanResult = (ClientScanResult) o;
        return (this.type + this.address).equals(clientScanResult.type + clientScanResult.address);
    }

    /**
     * Uses only address; the no-arg constructor starts address as an empty string so a blank
     * result can still be hashed.
     */
    public int hashCode() {
        return this.address.hashCode();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeString(this.extra);
        dest.writeByte((byte) (this.flag ? 1 : 0));
        dest.writeInt(this.scanType);
    }
}
