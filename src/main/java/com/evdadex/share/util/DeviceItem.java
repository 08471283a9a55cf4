/*
 * Mutable record of a label, path, count and kind; equals and hashCode use kind alone, so a hash
 * set keeps one item per kind.
 */
package com.evdadex.share.util;

public final class DeviceItem {

    public String label;
    public String path;
    public int count;
    public int kind;


    @Override
    public final boolean equals(Object other) {
        return other instanceof DeviceItem && this.kind == ((DeviceItem) other).kind;
    }


    @Override
    public final int hashCode() {
        return this.kind;
    }
}
