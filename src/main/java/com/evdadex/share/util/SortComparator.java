/*
 * Date comparator selected by sortKind; kind 0 orders later dates first and every other kind
 * reports all pairs equal.
 */
package com.evdadex.share.util;

import java.util.Comparator;
import java.util.Date;


/**
 * Sorts Dates newest first (sortKind 0, the only kind FetchData2 uses).
 */
public final class SortComparator implements Comparator {

    public final int sortKind;


    public SortComparator(int ord) {
        this.sortKind = ord;
    }


    @Override
    public final int compare(Object obj, Object obj2) {
        int comparator;

        switch (this.sortKind) {
            case 0:
                Date left = (Date) obj;
                // Equal dates give 1, never 0; non-Date or null arguments throw from the cast or
                // from after().
                if (!left.after((Date) obj2)) {
                    return 1;
                } else {
                    return -1;
                }

            default:
                comparator = 0;
        }

        return comparator;
    }

}
