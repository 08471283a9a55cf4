package com.ralrovo.phoneswitch.singlesharing.viewmodel

import app.gallery.model.FileData2

/**
 * Returns 0 for every pair, so a stable sort keeps the input order.
 */
internal class VideoFileComparator : Comparator<FileData2>{
    override fun compare(t1: FileData2?, t2: FileData2?): Int {
        // The date comparison result is discarded, so all entries compare as equal
        t2?.creationDate?.compareTo(t1?.creationDate.toString())
        return 0
    }

}
