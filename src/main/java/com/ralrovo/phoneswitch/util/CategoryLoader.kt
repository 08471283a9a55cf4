/*
 * Builds one category's contents off the main thread, as an Rx Action whose kind picks the loader,
 * and leaves the results in the CategoryData it was given. Contacts and apps go through addFolder,
 * which replaces the category's folder list with a single fully selected folder and copies that
 * folder's totals up to the category. Documents are instead added file by file through
 * FetchData.addFileToCategory. Contacts are first written to a JSON file in FetchData.cloneFolder,
 * and that file becomes the one item of its folder.
 */
package com.ralrovo.phoneswitch.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.provider.ContactsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import app.transfer.model.FileItem
import app.transfer.model.FileItemList
import com.evdadex.share.util.FileUtils
import com.google.gson.Gson
import io.reactivex.rxjava3.functions.Action
import java.io.File

/**
 * Fills categoryData on an io thread: kind 0 exports the contacts to a Contacts_<time>.json file,
 * kind 1 collects the documents of the media store, kind 2 the installed apps (one folder, whose
 * files are the apps' APKs).
 */
class CategoryLoader(
    private val context: Context,
    private val categoryData: CategoryData,
    private val kind: Int,
) : Action {
    override fun run() {
        // Any kind other than 0 and 1 loads the apps, not just 2.
        when (kind) {
            0 -> loadContacts()
            1 -> loadDocuments()
            else -> loadApps()
        }
    }

    private fun loadContacts() {
        val items = ArrayList<FileItem>()
        // The phone table has one row per number, so a contact with two numbers is written twice;
        // name holds the display name and path holds the number.
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ), null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                items.add(FileItem().apply {
                    name = cursor.getString(0)
                    path = cursor.getString(1)
                })
            }
        }
        val folder = FetchData.cloneFolder
        if (!folder.isDirectory) folder.mkdirs()
        // Only the latest export is kept, as for the other exports.
        folder.listFiles()?.filter { it.name.startsWith("Contacts") }?.forEach { it.delete() }
        // The millisecond time keeps each export's name distinct from the earlier ones just
        // deleted.
        val file = File(folder, "Contacts_" + System.currentTimeMillis() + ".json")
        file.writeText(Gson().toJson(FileItemList().apply { this.items = items }))

        val fileData = FileData2()
        fileData.totalSize = file.length()
        fileData.totalSizeTxt = FileUtils.formatFileSize(fileData.totalSize)
        fileData.filePath = file.path
        fileData.fileName2 = file.name
        // The export counts as one selected item, whatever the number of contacts in it.
        fileData.totalItems = 1
        fileData.selectedItems = 1
        fileData.isSelection = true
        fileData.categoryName = categoryData.categoryName
        addFolder(categoryData.categoryName, arrayListOf(fileData))
        categoryData.import = true
    }

    private fun loadDocuments() {
        // Extensions the MIME map doesn't know are dropped; if none are known, the query is
        // skipped and the category is left as it was.
        val mimeTypes = arrayOf("doc", "docx", "ppt", "pptx", "pdf", "xls", "xlsx", "txt")
            .mapNotNull { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }.toTypedArray()
        if (mimeTypes.isEmpty()) return
        // One placeholder per type: eight known types give "IN (?,?,?,?,?,?,?,?)", bound to
        // mimeTypes as the selection arguments.
        val selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN (" + mimeTypes.joinToString(",") { "?" } + ")"
        context.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            arrayOf(MediaStore.MediaColumns.DATA), selection, mimeTypes, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows with a null path are skipped, and the next check also drops directories,
                // missing files and files of 0 bytes.
                val file = File(cursor.getString(0) ?: continue)
                if (file.isFile && file.length() > 0) FetchData.addFileToCategory(file, categoryData)
            }
        }
    }

    private fun loadApps() {
        val packageManager = context.packageManager
        val apps = ArrayList<FileData2>()
        // Flags 0 lists system apps too; they are kept and marked through isSystemApps rather than
        // filtered out.
        for (app in packageManager.getInstalledApplications(0)) {
            // Apps without a sourceDir have no APK to send and are left out.
            val apk = File(app.sourceDir ?: continue)
            val fileData = FileData2()
            fileData.fileName2 = app.loadLabel(packageManager).toString()
            fileData.filePath = apk.path
            fileData.packageName = app.packageName
            fileData.isSystemApps = (app.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            fileData.totalSize = apk.length()
            fileData.totalSizeTxt = FileUtils.formatFileSize(fileData.totalSize)
            fileData.totalItems = 1
            fileData.selectedItems = 1
            fileData.isSelection = true
            fileData.categoryName = categoryData.categoryName
            apps.add(fileData)
        }
        addFolder(categoryData.categoryName, apps)
    }

    /** One folder holding files, with the category's totals taken from it, all selected. */
    private fun addFolder(name: String?, files: ArrayList<FileData2>) {
        val folder = FoldersData()
        folder.folderName = name
        folder.fileDataList = files
        folder.totalItems = files.size.toLong()
        folder.selectedItems = folder.totalItems
        // sumOf over an empty list gives 0, so a category with no files still gets one empty
        // folder with zero totals.
        folder.totalSize = files.sumOf { it.totalSize }
        folder.selectedSize = folder.totalSize
        folder.totalSizeTxt = FileUtils.formatFileSize(folder.totalSize)
        folder.isSelection = true
        // Replaces any earlier folder list, so a second load does not add to the first.
        categoryData.folderList = arrayListOf(folder)
        categoryData.totalItems = folder.totalItems
        categoryData.selectedItems = folder.totalItems
        categoryData.totalSize = folder.totalSize
        categoryData.selectedSize = folder.totalSize
        categoryData.totalSizeTxt = folder.totalSizeTxt
        categoryData.isSelection = true
    }
}
