/*
 * Handles two kinds of update, chosen by the constructor's integer. Type 0 stores a category map
 * in a DocumentViewModel and reloads it. Any other type treats the update as a transfer-finished
 * flag for SendActivity. On true it stops the countdown, sets singleSharing, removes temporary
 * clone files and opens TransferCompleteActivity with the sender flag and total size. It then
 * finishes the activity and resets the shared TransferManager progress state. A false value does
 * nothing.
 */
package com.ralrovo.phoneswitch.singlesharing.viewmodel

import android.content.Intent
import android.util.Log
import androidx.lifecycle.Observer
import app.dispatch.PayloadSigner
import app.dispatch.TransferManager
import app.gallery.model.CategoryData
import com.ralrovo.phoneswitch.ui.activities.TransferCompleteActivity
import com.ralrovo.phoneswitch.ui.activities.send.SendActivity
import com.evdadex.share.util.AppUtils
import com.evdadex.share.util.FileUtils
import java.io.File

class SendCompleteObserver(
    private val dependency: Any,
    private val dispatcherType: Int
) : Observer<Any> {
    override fun onChanged(list: Any) {

        when(dispatcherType){
            0->{
                (dependency as DocumentViewModel).itemsByCategory.value = list as HashMap<String, CategoryData>
                dependency.loadItems()
            }

            else->{
                // Transfer finished: clean up temporary files, open the completion screen and reset the transfer state
                if(list as Boolean){

                    val countDownTimer = (dependency as SendActivity).countDownTimer
                    countDownTimer?.cancel()

                    dependency.singleSharing = true
                    dependency.updatePauseButton(false)

                    // sendMode 1 is the sender path: the completion screen gets IS_SENDER true and
                    // only the .Profiles clone folder is removed. Any other mode takes the
                    // receiver path below.
                    if(dependency.sendMode==1){
                        TransferManager.setContext(dependency.applicationContext)
                        // When fileDataList is empty, no screen is opened and the activity is not
                        // finished, yet the reset after both branches still runs.
                        if(TransferManager.getInstance().fileDataList!!.size>0){
                            // deleteRecursively removes the folder together with its contents. The
                            // isDirectory check skips a missing path or a plain file of that name.
                            val file = File(AppUtils.getCloneFolder(".Profiles").absolutePath)
                            if(file.isDirectory){
                                file.deleteRecursively()
                            }
                            dependency.sendSharingInterrupt(dependency,false)
                            com.telriro.premiumhelper.b_2.c(dependency)
                            val intent = Intent(
                                dependency,
                                TransferCompleteActivity::class.java
                            ).putExtra("IS_SENDER", true)
                            TransferManager.setContext(dependency.applicationContext)
                            // TOTAL_FILE_SIZE is the formatted size of the whole transfer, which the
                            // first entry's lastModified carries. It must be read before fileDataList
                            // is cleared below.
                            dependency.startActivity(intent.putExtra("TOTAL_FILE_SIZE", FileUtils.formatFileSize(TransferManager.getInstance().fileDataList!![0].lastModified)))
                            dependency.finish()

                        }

                    }

                    else{
                        TransferManager.setContext(dependency.applicationContext)
                        if(TransferManager.getInstance().fileDataList!!.size>0){
                            // With prefix IOS_RECEIVER only the single TransferFile.txt list file
                            // is deleted. For any other prefix the whole .Profiles clone folder is
                            // removed instead.
                            if(PayloadSigner.prefix.equals("IOS_RECEIVER")){
                                val file =  File(AppUtils.getCloneFolder("LIST_TRANSFER").absolutePath + File.separator + "TransferFile.txt")
                                Log.d("ReceiverFile","Hello Receiver success "+file.absolutePath+" "+file.exists())
                                if(file.exists())
                                    file.delete()
                            }
                            else{
                                val file = File(AppUtils.getCloneFolder(".Profiles").absolutePath)
                                Log.d("ReceiverFile","Hello Receiver success 11 "+file.absolutePath+" "+file.exists())
                                if(file.isDirectory){
                                    file.deleteRecursively()
                                }
                            }

                            dependency.sendSharingInterrupt(dependency,false)
                            com.telriro.premiumhelper.b_2.c(dependency)
                            val intent = Intent(
                                dependency,
                                TransferCompleteActivity::class.java
                            ).putExtra("IS_SENDER", false)
                            TransferManager.setContext(dependency.applicationContext)
                            // As in the sender branch, the size comes from the first entry, which
                            // must be read before the list is cleared at the end.
                            dependency.startActivity(intent.putExtra("TOTAL_FILE_SIZE", FileUtils.formatFileSize(TransferManager.getInstance().fileDataList!![0].lastModified)))
                            dependency.finish()

                        }
                    }
                    // Runs after either branch on every true value, even with an empty list. It
                    // posts false to transferFinished, zeroes totalProgress and totalTransferred,
                    // and empties fileDataList, so it must stay after the size lookups above.
                    // postValue delivers false later on the main thread, while the counters change
                    // at once.
                    TransferManager.setContext(dependency.applicationContext)
                    TransferManager.getInstance().transferFinished.postValue(false)
                    TransferManager.setContext(dependency.applicationContext)
                    TransferManager.getInstance().totalProgress = 0L
                    TransferManager.setContext(dependency.applicationContext)
                    TransferManager.getInstance().totalTransferred = 0L
                    TransferManager.setContext(dependency.applicationContext)
                    TransferManager.getInstance().fileDataList?.clear()
                }

            }
        }

    }
}
