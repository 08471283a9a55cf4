/*
 * Measures internal storage and publishes it to DashboardViewModel. setContextStorage reads total
 * and free bytes on the IO dispatcher and takes used bytes as their difference. It formats all
 * three with formatSizeGb and splits each at spaces. setStorageDevice then switches to the main
 * thread and posts the strings to title, subtitle and status, and a used percentage to totalBytes.
 * Both measuring functions ask StorageStatsManager about the primary volume from Android Q on, and
 * query StatFs on the data directory before that.
 */
package com.ralrovo.phoneswitch.ui.activities.dashboard

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import androidx.annotation.RequiresApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)

suspend fun DashboardViewModel.setContextStorage() {
    withContext(Dispatchers.IO) {
        // Reads the view model's context once for both measurements.
        val context=context
        val totalSize: Long = getTotalInternalMemorySize(context)
        val totalSizes: Array<String> = com.evdadex.share.util.FileUtils.formatSizeGb(totalSize).split(" ").toTypedArray()
        val currentApiVersion = Build.VERSION.SDK_INT
        println("StorageHelper.getAvailableMemory $currentApiVersion")
        val freeMemoryAvailable = getInternalAvailableSpaceInBytes(context)
        val freeSizes: Array<String> = com.evdadex.share.util.FileUtils.formatSizeGb(freeMemoryAvailable).split(" ").toTypedArray()
        // Used space is total minus free, e.g. 64,000,000,000 − 20,000,000,000 = 44,000,000,000
        // bytes.
        val usedBytes = totalSize - freeMemoryAvailable
        val usedSizes: Array<String> = com.evdadex.share.util.FileUtils.formatSizeGb(usedBytes).split(" ").toTypedArray()
        // Posting is left to setStorageDevice, which moves to the main thread before it touches
        // any LiveData.
        setStorageDevice(freeSizes, totalSizes, usedSizes,usedBytes,totalSize)
    }
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun getTotalInternalMemorySize(contextState: Context): Long {
    // run is inline, so each return inside it leaves getTotalInternalMemorySize directly.
    return run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val storageStatsManager = contextState.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
            val storageManager = contextState.getSystemService(Context.STORAGE_SERVICE) as StorageManager

            val storageVolumes = storageManager.storageVolumes
            var totalMemory: Long = 0

            // Only the first primary volume is measured. The loop stops after it whether the query
            // succeeds or throws, and the result stays 0 when there is no primary volume or the
            // query fails.
            for (storageVolume in storageVolumes) {
                // Only consider primary (internal) storage
                if (storageVolume.isPrimary) {
                    try {
                        val uuidStr: String? = storageVolume.uuid
                        // A volume without a UUID string is looked up as
                        // StorageManager.UUID_DEFAULT. A malformed string makes UUID.fromString
                        // throw, and the catch turns that into a 0 result.
                        val uuid: UUID = if (uuidStr == null) {
                            StorageManager.UUID_DEFAULT
                        } else {
                            UUID.fromString(uuidStr)
                        }
                        println("StorageHelper.getTotalInternal storage:" + uuid + " : " + storageVolume.getDescription(
                            contextState
                        ) + " : " + storageVolume.state)
                        totalMemory = storageStatsManager.getTotalBytes(uuid)
                        break
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        break
                    }
                }
            }
            return totalMemory
        } else {
            val externalStorageDirectory: File = Environment.getDataDirectory()
            val statFs = StatFs(externalStorageDirectory.path)
            val blockSizeLong: Long = statFs.blockSizeLong
            val blockCountLong: Long = statFs.blockCountLong
            // The total is block size times block count, e.g. 4096 × 1,000,000 = 4,096,000,000
            // bytes.
            return blockSizeLong * blockCountLong
        }
    }
}
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun getInternalAvailableSpaceInBytes(context: Context): Long {
    return run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            val storageStatsManager =
                context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

            val storageVolumes = storageManager.storageVolumes
            var freeSpace: Long = 0

            // Works like the total-size loop but reads getFreeBytes, and it logs every volume's
            // description, not only the primary one.
            for (storageVolume in storageVolumes) {
                println("StorageHelper.getAvailableInternal " + storageVolume.getDescription(context))

                if (storageVolume.isPrimary) {
                    try {
                        val uuidStr: String? = storageVolume.uuid
                        val uuid: UUID = if (uuidStr == null) {
                            StorageManager.UUID_DEFAULT
                        } else {
                            UUID.fromString(uuidStr)
                        }
                        println("StorageHelper.getTotalInternal storage:" + uuid + " : " + storageVolume.getDescription(
                            context
                        ) + " : " + storageVolume.state)

                        freeSpace = storageStatsManager.getFreeBytes(uuid)
                        break

                    } catch (e: Exception) {
                        e.printStackTrace()
                        break
                    }
                }
            }
            return freeSpace
        } else {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize: Long = stat.blockSizeLong
            val availableBlocks: Long = stat.availableBlocksLong
            // Counts only the blocks available to applications, e.g. 250,000 × 4096 =
            // 1,024,000,000 bytes.
            return availableBlocks * blockSize
        }
    }
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)

suspend fun DashboardViewModel.setStorageDevice(freeSizes: Array<String>, totalSizes: Array<String>, usedSizes: Array<String>, usedBytes: Long, totalSize: Long){
    withContext(Dispatchers.Main) {
             // Each formatted size is rebuilt from its first two parts. Any other part count keeps
             // only the first part.
             title?.value = if (totalSizes.size == 2) {
                    totalSizes[0] + " " + totalSizes[1]
                } else {
                    totalSizes[0]
                }
               subtitle?.value = if (freeSizes.size == 2) {
                    freeSizes[0] + " " + freeSizes[1]
                } else {
                    freeSizes[0]
                }
               status?.value = if (usedSizes.size == 2) {
                    usedSizes[0] + " " + usedSizes[1]
                } else {
                    usedSizes[0]
                }

        try {
            // Long division truncates: 44,000,000,000 × 100 / 64,000,000,000 = 68 (from 68.75). A
            // zero total throws ArithmeticException, and 0 is posted instead.
            totalBytes?.value = usedBytes * 100 / totalSize

        }
        catch (e: Exception) {
            totalBytes?.value = 0L
        }
    }

}
