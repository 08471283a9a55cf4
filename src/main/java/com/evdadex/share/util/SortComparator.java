package com.evdadex.share.util;

import android.view.View;

import java.util.Comparator;
import java.util.Date;

import comparison.CompareUtils;
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt;

/**
 * Behaviour depends on sortKind: 0 compares Dates, 1 compares Views, and any other value compares
 * the remaining objects.
 */
public final class SortComparator implements Comparator {

    public final int sortKind;


    public SortComparator(int ord) {
        this.sortKind = ord;
    }


    @Override
    public final int compare(Object obj, Object obj2) {
        int comparator;

        // Case 0 puts the newest date first and never returns 0; equal dates compare as 1.
        switch (this.sortKind) {
            case 0:
                Date left = (Date) obj;
                if (!left.after((Date) obj2)) {
                    return 1;
                } else {
                    return -1;
                }

            // Descending by minimum width over measured width, since obj2 is passed first. A zero
            // measured width yields infinity or NaN.
            case 1:

                comparator = CompareUtils.compareValues(Float.valueOf(((float) ((View) obj2).getMinimumWidth()) / ((float) ((View) obj2).getMeasuredWidth())), Float.valueOf(((float) ((View) obj).getMinimumWidth()) / ((float) ((View) obj).getMeasuredWidth())));
                break;
            default:
                // Ascending by the value from DescriptorUtilsKt.g(...).b().
                return CompareUtils.compareValues(DescriptorUtilsKt.g((kotlin.reflect.jvm.internal.impl.descriptors.d_2) obj).b(), DescriptorUtilsKt.g((kotlin.reflect.jvm.internal.impl.descriptors.d_2) obj2).b());
        }

        return comparator;
    }

}
