/*
 * Serializable text message whose equality and hash depend only on address, so a hash set keeps
 * one message per address.
 */
package com.evdadex.share.models;

import java.io.Serializable;

public class SMS implements Serializable {
    public String body;
    public String address;
    public long date;

    public boolean equals(Object obj) {
        if (!(obj instanceof SMS)) {
            return false;
        }
        return this.address.equals(((SMS) obj).address);
    }

    public int hashCode() {
        return this.address.hashCode();
    }
}
