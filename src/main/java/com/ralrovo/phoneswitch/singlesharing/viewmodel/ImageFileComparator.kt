/*
 * Comparator over FileData2 items whose compare returns 0 for every pair, so a stable sort keeps
 * input order.
 */
package com.ralrovo.phoneswitch.singlesharing.viewmodel

import app.gallery.model.FileData2

class  ImageFileComparator : java.util.Comparator<FileData2> {
    override fun compare(file1: FileData2?, file2: FileData2?): Int {
        file2?.creationDate?.compareTo(file1?.creationDate.toString())
        return 0
    }
}
