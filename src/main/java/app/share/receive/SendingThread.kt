/*
 * Writes one outgoing message to a connection's socket on its own thread. run checks the socket
 * and hands the bundle, with a DataOutputStream, to createAndSendMsg, which picks a wire format by
 * the bundle's TYPE. Control types write a short semicolon-separated line and return, while
 * LIST_TRANSFER, FILE_TRANSFER_PROGRESS and any other type go on to stream the file at FILE_PATH
 * in chunks. During a FILE_TRANSFER_PROGRESS stream each chunk adds to the connection's
 * transferredBytes and posts a progress bundle through sendProgress.
 */
package app.share.receive

import android.os.Bundle
import android.util.Base64
import android.util.Log
import app.dispatch.PayloadSigner
import app.share.net.DeviceConnection
import com.evdadex.share.util.AppUtils
import com.evdadex.share.util.FileUtils
import transfer.PauseState
import java.io.BufferedInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets

class SendingThread(val client: DeviceConnection, val bundle: Bundle?) :
    Thread() {

    val TAG = SendingThread::class.java.name

    override fun run() {
        Log.d(TAG, "ReceivingThread Check SendingThread");

        try {
            // Get a communication stream associated with the socket
            val socket = client.socket
            if (socket == null) {
                Log.e(TAG, "Socket is null, wtf?")
                return
            } else {
                Log.d(TAG, "ReceivingThread Check SendingThread socket" + socket)
            }

            if (socket.getOutputStream() == null) {
                Log.e(TAG, "Socket output stream is null, wtf?")
                return
            }

            val dataOutputStream = DataOutputStream(socket.getOutputStream())
            createAndSendMsg(bundle, dataOutputStream)
        } catch (e: UnknownHostException) {
            Log.d(TAG, "Unknown Host", e)
        } catch (e: IOException) {
            Log.d(TAG, "I/O Exception", e)
        } catch (e: Exception) {
            Log.d(TAG, "Error3", e)
            val bundle = Bundle()
            bundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
            client.postToUi(bundle);
        }
    }


    @Throws(IOException::class)
    fun createAndSendMsg(bundle: Bundle?, outStream: DataOutputStream) {
        // A null bundle, or one without TYPE, writes nothing to the stream.
        if (bundle == null) return
        val data = bundle
        val type = data.getString("TYPE")

        println("SendingThread.createAndSendMsg type = $type")
        if (type == null) {
            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg Null type")
            return
        }
        // LIST_TRANSFER records the file path and peer address in the shared static
        // ShareReceivingThread.lastBundle, then falls through to the header and file stream below.
        if (type == "LIST_TRANSFER") {
            val data = Bundle()
            data.putString("pic", (bundle.getSerializable("FILE_PATH") as File).absolutePath)
            data.putString("ip", client.remoteAddress)
            ShareReceivingThread.lastBundle = data
        }

        // With SENDER_CANCEL the stream is closed without writing anything. Otherwise
        // "FILE_TRANSFER_CANCELED;" plus the fixed token is padded by PayloadSigner and sent as
        // raw bytes.
        if (type == "FILE_TRANSFER_CANCELED") {
            if (bundle.getBoolean("SENDER_CANCEL")) {
                outStream.close()
            } else {
                val metaDataString = type + ";" + "Q4UEOF"

                outStream.write(PayloadSigner.appendPadding(metaDataString).toByteArray())
                outStream.flush()
            }
            return
        }

        // The signed header is written as raw bytes. Any exception while building or writing it is
        // only logged, and the file is still streamed after it.
        if (type == "LIST_TRANSFER" || type == "FILE_TRANSFER_PROGRESS") {
            try {
                val metaDataString = PayloadSigner.buildSignedPayload(
                    bundle.getString("TYPE"),
                    bundle.getInt("POSITION").toString(),
                    bundle.getString("FOLDER_NAME"),
                    bundle.getString("FILE_NAME"),
                    bundle.getString("FILE_SIZE"),
                    bundle.getString("CATEGORY_DATA_STRING"),
                    bundle.getString("PLATFORM"),
                )
                Log.e(
                    "SendingThread",
                    "Hello ShareClient.createAndSendMsg Null metaDataString $metaDataString"
                )

                outStream.write(metaDataString.toByteArray())
                outStream.flush()
            } catch (e: Exception) {
                Log.d(TAG, "Error", e)
            }
        }

        // Example: POSITION 2 writes "NEXT_FILE_TRANSFER;2;" plus the token, while POSITION 0 puts
        // the Base64 device name between position and token. The CRLF flag makes that name end
        // with a CRLF pair, and a null deviceName throws, so run posts a cancel.
        if (type == "NEXT_FILE_TRANSFER") {
            val position = bundle.getInt("POSITION").toString()

            // Only the first position carries the encoded sender name
            val senName = if (position == "0") {
                Base64.encodeToString(
                    client.deviceName!!.toByteArray(StandardCharsets.UTF_8),
                    android.util.Base64.CRLF
                )
            } else {
                ""
            }

            val metaDataString: String
            metaDataString = if (senName.isEmpty()) {
                type + ";" + position + ";" + "Q4UEOF"
            } else {
                type + ";" + position + ";" + senName + ";" + "Q4UEOF"
            }

            outStream.write(PayloadSigner.appendPadding(metaDataString).toByteArray())
            outStream.flush()
            return
        }

        // Unlike the raw writes above, the remaining control types use writeUTF, which prefixes a
        // two-byte length. The pause message ends with the current flag value, such as
        // "NA;NA;FILE_TRANSFER_PAUSE;false".
        if (type == "FILE_TRANSFER_PAUSE") {
            val metaDataString = "NA" + ";" +
                    "NA" + ";" +
                    type + ";" +
                    PauseState.isRunning

            outStream.writeUTF(metaDataString)
            outStream.flush()
            return
        }

        if (type == "DEVICE_LOW_MEMORY") {
            outStream.writeUTF(
                "NA" + ";" +
                        "NA" + ";" +
                        type + ";" +
                        "NA" + ";" +
                        "NA"
            )
            outStream.flush()
            return
        }

        // POSITION defaults to -1 here, so POSITION 3 with total 1024 gives
        // "NA;NA;FILE_TRANSFER_COMPLETE;3;1024".
        if (type == "FILE_TRANSFER_COMPLETE") {
            val metaDataString = "NA" + ";" +
                    "NA" + ";" +
                    type + ";" +
                    bundle.getInt("POSITION", -1).toString() + ";" +
                    bundle.getLong("FILE_PROGRESS_TOTAL").toString()

            outStream.writeUTF(metaDataString)
            outStream.flush()
            return
        }

        // Reached by LIST_TRANSFER, FILE_TRANSFER_PROGRESS and any unhandled type. A missing or
        // zero-length file sends nothing.
        val file = bundle.getSerializable("FILE_PATH") as File
        println("File Check" + file + file.length())
        val fileName = file.name

        if (!file.exists()) {
            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg file not exists $file")
            return
        }

        Log.d("SendingThread", "Hello ShareClient.createAndSendMsg $fileName")

        // File size
        val sizeOfFile = file.length()
        if (sizeOfFile == 0L) {
            Log.e("SenderService", "Hello SenderService.onHandleIntent file size 0")
            return
        }
        val fileInputStream = FileInputStream(file)
        val bis = BufferedInputStream(fileInputStream)

        // Read file in chunks
        val maxBufferSize =
            if (AppUtils.BufferConfig.BUFFER_SIZE < sizeOfFile) AppUtils.BufferConfig.BUFFER_SIZE else sizeOfFile.toInt()
        // The buffer is the smaller of BufferConfig.BUFFER_SIZE and the file length, so a file
        // shorter than BUFFER_SIZE gets a buffer of exactly its size.
        val buf = ByteArray(maxBufferSize)
        var size: Int
        val isProgress = type == "FILE_TRANSFER_PROGRESS"

        // Only used to tag progress posts; reading starts at the file's first byte regardless.
        val startPos = bundle.getInt("POSITION", 0)

        // Keeps waiting while the transfer is paused
        bis.use {
        // While PauseState.isRunning is false, the loop keeps iterating without reading, holding
        // the open file. It exits only at end of file or when a read or write throws.
        while (true) {
            if (PauseState.isRunning) {
                size = bis.read(buf, 0, maxBufferSize)
                Log.e(TAG, "Hello SendingThread.createAndSendMsg bytes $size $alreadyCopied $maxBufferSize")
                if (size == -1) {
                    Log.e(TAG, "Hello SendingThread.createAndSendMsg code break")
                    // At end of file a progress post is sent whatever the type, but only when
                    // nothing was copied.
                    if (alreadyCopied == 0L) {
                        sendProgress(startPos, alreadyCopied)
                    }

                    Log.d(
                        "SendingThread",
                        "Hello ShareClient.createAndSendMsg sent successful $fileName alreadyCopied$alreadyCopied"
                    )
                    bis.close()
                    return
                }
                // Write each chunk of data read from the buffer
                outStream.write(buf, 0, size)

                alreadyCopied += size

                outStream.flush()
                if (isProgress) {
                    // transferredBytes lives on the connection and is not reset here, while
                    // alreadyCopied belongs to this thread alone.
                    client.transferredBytes += size.toLong()

                    println(
                        "Hello SendingThread.createAndSendMsg message update " + alreadyCopied + " " + size
                    )
                    sendProgress(startPos, alreadyCopied)
                }
            }
        }
        }
    }

    /**
     * Starts at zero for each thread, and each SendingThread sends just its one bundle.
     */
    var alreadyCopied = 0L

    /**
     * Both progress figures are scaled by 100: 2048 bytes copied gives FILE_PROGRESS 204800, and
     * FILE_PROGRESS_TOTAL is transferredBytes times 100. The text fields carry the formatted
     * sizes, with "Sent" on a second line of the total.
     */
    fun sendProgress(startPos: Int, alreadyCopied: Long) {
        val transferCurrent = client.transferredBytes
        val transferTxt = FileUtils.formatFileSize(transferCurrent) + "\n" + "Sent"

        val transferStr = FileUtils.formatFileSize(alreadyCopied)
        val alreadyCopied1 = transferCurrent * 100

        Log.d(
            "SendingThread",
            "Hello ShareClient.createAndSendMsg readWriteTransferFile " + alreadyCopied1 + " alreadyCopied" + alreadyCopied + " transferTxt" + transferTxt
        )

        val data = Bundle()
        data.putString("TYPE", "FILE_TRANSFER_PROGRESS")
        data.putInt("POSITION", startPos)
        data.putLong("FILE_PROGRESS", alreadyCopied * 100)
        data.putLong("FILE_PROGRESS_TOTAL", alreadyCopied1)
        data.putString("FILE_PROGRESS_TOTAL_TXT", transferTxt)
        data.putString("FILE_PROGRESS_TXT", transferStr)
        data.putLong(
            "FILE_CURRENT_TRANSFER", client.transferredBytes
        )
        client.postToUi(data)
    }
}
