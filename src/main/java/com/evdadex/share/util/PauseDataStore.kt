/*
 * Persists FileItem2 pause records by key, either as streamed JSON files or as Gson strings in
 * SharedPreferences. savePauseDataToFile writes cacheDir/pause_data/<key>.json and then sets a
 * "<key>_file_ref" marker to "true" in the "PauseTransferList" preferences. loadPauseData checks
 * that marker, tries the file, then falls back to a JSON string stored directly under the key, and
 * finally returns an empty FileItem2. init must run first: until then prefs and appContextRef are
 * null, so saves return false and loads return an empty item. The reader and writer use the same
 * field names, including the capitalised "FileData".
 */
package com.evdadex.share.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.evdadex.share.models.FileData
import app.gallery.model.CategoryData
import app.gallery.model.FileData2
import app.gallery.model.FoldersData
import logging.ErrorLogger
import app.transfer.model.FileItem2
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * Pause data store that keeps transfers in JSON files, with SharedPreferences as fallback
 */
object PauseDataStore {

    /**
     * This one Gson instance decodes the fallback preference strings and the nested objects inside
     * the streamed file.
     */
    val gson = GsonBuilder().create()
    /**
     * Stays null until init. Every use is a safe call, so before init no marker is written and no
     * fallback string is found.
     */
    var prefs: SharedPreferences? = null


    fun init(context: Context) {
        // prefs is created only on the first call, but later calls still refresh the context
        // reference below.
        if (prefs == null) {
            prefs = context.getSharedPreferences("PauseTransferList", Context.MODE_PRIVATE)
        }
        // The application context is held weakly. If it is cleared, getPauseDataDir returns null
        // and file reads and writes fail quietly.
        appContextRef = WeakReference(context.applicationContext)
    }

    /**
     * Loads pause data, preferring file storage and falling back to SharedPreferences
     */
    fun loadPauseData(key: String): FileItem2 {
        // Only the exact string "true" selects the file path. A missing marker or null prefs gives
        // false.
        val useFileStorage = prefs?.getString("${key}_file_ref", null) == "true"

        if (useFileStorage) {
            // Load from file

            val fileData = readPauseDataFromFile(key)
            // A null from the file reader, caused by a missing file or bad JSON, falls through to
            // the preference string.
            if (fileData != null) {
                return fileData
            }
        }

        // Fallback to SharedPreferences
        val jsonString = prefs?.getString(key, "")
        // The empty default and a null prefs both skip Gson.
        if (!jsonString.isNullOrEmpty()) {
            try {
                return gson.fromJson(jsonString, FileItem2::class.java)
            } catch (e: Exception) {
                ErrorLogger.log(e, "Error reading pause data from SharedPreferences")
            }
        }

        // The method never returns null. Callers get a fresh FileItem2 when nothing usable is
        // stored.
        return FileItem2()
    }

    /**
     * Weak reference to the application context
     */
    var appContextRef: WeakReference<Context>? = null

    /**
     * Get the directory for storing pause data files
     */
    fun getPauseDataDir(): File? {
        val context = appContextRef?.get() ?: return null
        val dir = File(context.cacheDir, "pause_data")
        if (!dir.exists()) {
            // The result of mkdirs is ignored. If it fails, the later FileWriter throws, and
            // savePauseDataToFile turns that into false.
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Get file for a specific pause data key
     */
    fun getPauseFile(key: String): File? {
        val dir = getPauseDataDir() ?: return null
        // The key becomes the file name as given: for example, key "abc" maps to
        // pause_data/abc.json.
        return File(dir, "$key.json")
    }

    /**
     * Read pause data from file
     */
    fun readPauseDataFromFile(key: String): FileItem2? {
        return try {
            // This return exits the whole method with null, without reaching the catch.
            val file = getPauseFile(key) ?: return null
            if (!file.exists()) return null

            // Fields missing from the file keep FileItem2's defaults, and names can appear in any
            // order.
            val item = FileItem2()

            FileReader(file).use { reader ->
                JsonReader(reader).use { jsonReader ->
                    jsonReader.beginObject()
                    while (jsonReader.hasNext()) {
                        when (jsonReader.nextName()) {
                            "transferDate" -> item.transferDate = if (jsonReader.peek() != JsonToken.NULL) {
                                jsonReader.nextString()
                            } else {
                                jsonReader.nextNull()
                                null
                            }
                            "totalTransferSize" -> item.totalTransferSize = if (jsonReader.peek() != JsonToken.NULL) {
                                // A null size reads back as 0L, not null.
                                jsonReader.nextLong()
                            } else {
                                jsonReader.nextNull()
                                0L
                            }
                            "currentTransferSize" -> item.currentTransferSize = if (jsonReader.peek() != JsonToken.NULL) {
                                jsonReader.nextLong()
                            } else {
                                jsonReader.nextNull()
                                0L
                            }
                            "shareType" -> item.shareType = jsonReader.nextInt()
                            "senderDevice" -> item.senderDevice = if (jsonReader.peek() != JsonToken.NULL) {
                                jsonReader.nextString()
                            } else {
                                jsonReader.nextNull()
                                null
                            }
                            "senderPlatform" -> item.senderPlatform = if (jsonReader.peek() != JsonToken.NULL) {
                                jsonReader.nextString()
                            } else {
                                jsonReader.nextNull()
                                null
                            }
                            "receiverDevice" -> item.receiverDevice = if (jsonReader.peek() != JsonToken.NULL) {
                                jsonReader.nextString()
                            } else {
                                jsonReader.nextNull()
                                null
                            }
                            "key" -> item.key = jsonReader.nextString()
                            "categoryData" -> item.categoryData = gson.fromJson(jsonReader, CategoryData::class.java)
                            "foldersData" -> item.foldersData = gson.fromJson(jsonReader, FoldersData::class.java)
                            "FileData" -> item.fileData = gson.fromJson(jsonReader, FileData2::class.java)
                            "transferMap" -> {
                                // A JSON null leaves item.transferMap at its default. Otherwise a
                                // new map is filled entry by entry from the same stream.
                                if (jsonReader.peek() != JsonToken.NULL) {
                                    item.transferMap = HashMap()
                                    // Read transferMap entries
                                    jsonReader.beginObject()
                                    while (jsonReader.hasNext()) {
                                        val mapKey = jsonReader.nextName()
                                        val categoryData = gson.fromJson<CategoryData>(jsonReader, CategoryData::class.java)
                                        item.transferMap?.put(mapKey!!, categoryData!!)
                                    }
                                    jsonReader.endObject()
                                } else {
                                    jsonReader.nextNull()
                                }
                            }
                            "fileList" -> {
                                if (jsonReader.peek() != JsonToken.NULL) {
                                    item.fileList = ArrayList()
                                    jsonReader.beginArray()
                                    while (jsonReader.hasNext()) {
                                        // Each array element is decoded by Gson straight from the
                                        // open reader, so the list is never buffered as a string.
                                        val fileData = gson.fromJson<FileData>(jsonReader, FileData::class.java)
                                        item.fileList?.add(fileData)
                                    }
                                    jsonReader.endArray()
                                } else {
                                    jsonReader.nextNull()
                                }
                            }
                            else -> jsonReader.skipValue()
                        }
                    }
                    // This closes the top-level object. Anything after it in the file is not read.
                    jsonReader.endObject()
                }
            }

            item
        } catch (e: Exception) {
            ErrorLogger.log(e, "Error reading pause data from file")
            // Any failure, including malformed JSON or a missing close, yields null, and
            // loadPauseData then falls back to SharedPreferences.
            null
        }
    }

    /**
     * Save pause data to file
     */
    fun savePauseDataToFile(key: String, fileItem: FileItem2): Boolean {
        return try {
            // Without a context, this returns false before the file-storage marker is touched.
            val file = getPauseFile(key) ?: return false

            // FileWriter truncates any existing file for the key, so each save replaces the whole
            // record.
            FileWriter(file).use { writer ->
                JsonWriter(writer).use { jsonWriter ->
                    jsonWriter.beginObject()

                    // JsonWriter writes a null string as JSON null, which the reader's NULL
                    // branches accept.
                    jsonWriter.name("key").value(fileItem.key)
                    jsonWriter.name("senderDevice").value(fileItem.senderDevice)
                    jsonWriter.name("receiverDevice").value(fileItem.receiverDevice)
                    jsonWriter.name("senderPlatform").value(fileItem.senderPlatform)
                    jsonWriter.name("transferDate").value(fileItem.transferDate)
                    jsonWriter.name("totalTransferSize").value(fileItem.totalTransferSize)
                    jsonWriter.name("currentTransferSize").value(fileItem.currentTransferSize)
                    jsonWriter.name("shareType").value(fileItem.shareType)

                    // Nested objects are left out entirely when null, and the reader then keeps
                    // their defaults.
                    fileItem.categoryData?.let {
                        jsonWriter.name("categoryData")
                        gson.toJson(it, CategoryData::class.java, jsonWriter)
                    }

                    fileItem.foldersData?.let {
                        jsonWriter.name("foldersData")
                        gson.toJson(it, FoldersData::class.java, jsonWriter)
                    }

                    fileItem.fileData?.let {
                        jsonWriter.name("FileData")
                        gson.toJson(it, FileData2::class.java, jsonWriter)
                    }

                    // Write transferMap
                    jsonWriter.name("transferMap")
                    // A missing map is written as an explicit null, matching the reader's null
                    // branch.
                    fileItem.transferMap?.let { map ->
                        jsonWriter.beginObject()
                        for ((mapKey, categoryData) in map) {
                            jsonWriter.name(mapKey)
                            // The runtime class of each value is passed, so fields of a subclass
                            // are also serialised.
                            gson.toJson(categoryData, categoryData.javaClass, jsonWriter)
                        }
                        jsonWriter.endObject()
                    } ?: jsonWriter.nullValue()

                    // Write fileList
                    jsonWriter.name("fileList")
                    val list = fileItem.fileList
                    // An empty list is written as null, so it reads back as FileItem2's default
                    // fileList, not as an empty list.
                    if (list != null && list.isNotEmpty()) {
                        jsonWriter.beginArray()
                        for (fileData in list) {
                            gson.toJson(fileData, fileData.javaClass, jsonWriter)
                        }
                        jsonWriter.endArray()
                    } else {
                        jsonWriter.nullValue()
                    }

                    jsonWriter.endObject()
                }
            }

            // Mark that this key uses file storage
            prefs?.edit()?.apply {
                putString("${key}_file_ref", "true")
                apply()
            }

            true
        } catch (e: Exception) {
            // Errors are logged and reported as false instead of being thrown to the caller.
            ErrorLogger.log(e, "Error saving pause data to file")
            false
        }
    }
}
