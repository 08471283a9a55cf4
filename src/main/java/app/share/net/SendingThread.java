/*
 * Writes one message to the peer on its own thread, using the framing ReceivingThread reads: a
 * modified-UTF header of semicolon fields, then, for file messages, a long size and the raw bytes.
 * run wraps the socket output in a DataOutputStream and calls writeMessage while locking that
 * output stream, so concurrent SendingThreads on one connection do not interleave frames. Control
 * types write only a header. File types resolve a source file and the destination folder name the
 * receiver places under its clone folder. During FILE_TRANSFER, reportProgress posts each chunk to
 * the UI on top of the connection's transferredBytes.
 */
package app.share.net;

import android.os.Bundle;
import android.util.Log;

import transfer.PauseState;

import com.evdadex.share.util.AppUtils;
import com.evdadex.share.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public final class SendingThread extends Thread {

    /**
     * May be null, in which case writeMessage writes nothing.
     */
    public final Bundle payload;
    public final String tag = SendingThread.class.getName();
    public final DeviceConnection connection;

    /**
     * Returns without writing when TYPE is missing or the file is missing or absent on disk. The
     * stream is then left untouched, so later frames still line up.
     */
    public final void writeMessage(Bundle send, DataOutputStream out) throws IOException {
        /*
         * Writes one message: a "fileName;folder;TYPE;..." header and, for file
         * types, the size followed by the file bytes. TYPE = LIST_TRANSFER or
         * DEVICE_INFO for device lists and profile data, TYPE = FILE_TRANSFER for
         * a simple file transfer.
         */
        if (send == null)
            return;
        String type = send.getString("TYPE");
        System.out.println("SendingThread.createAndSendMsg " + type);
        if (type == null) {
            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg Null type");
            return;
        }

        // A sender's own cancel closes the stream, which closes the socket, so the receiver's next
        // read hits end of stream. Otherwise a cancel header is forwarded.
        if (type.equals("FILE_TRANSFER_CANCELED")) {
            if (send.getBoolean("SENDER_CANCEL")) {
                out.close();
            } else {
                // The trailing NA fields are never parsed, because the receiver returns before
                // reading them.
                out.writeUTF("NA;NA;" + type + ";" + "NA;NA");
                out.flush();
            }
            return;
        }

        if (type.equals("DEVICE_LOW_MEMORY")) {
            out.writeUTF("NA;NA;" + type + ";" + "NA;NA");
            out.flush();
            return;
        }

        // Absent values default to -1 and 0, giving for example NA;NA;FILE_TRANSFER_COMPLETE;-1;0.
        if (type.equals("FILE_TRANSFER_COMPLETE")) {
            out.writeUTF("NA;NA;" + type + ";" + send.getInt("POSITION", -1) + ";" + send.getLong("FILE_PROGRESS_TOTAL"));
            out.flush();
            return;

        }

        File file = (File) send.getSerializable("FILE_PATH");
        if (file == null) {

            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg null file");
            return;

        }

        String qualifiedPackageName;
        String name;
        // An entry of the form /app:label:path sends the file at path under the name label.apk.
        // For example, /app:Notes:/data/app/base.apk sends /data/app/base.apk as Notes.apk.
        if (file.toString().startsWith("/app:")) {
            String[] nameToPath = file.toString().split(":");
            name = nameToPath[1] + ".apk";
            file = new File(nameToPath[2]);
        } else {
            name = file.getName();
        }

        if (!file.exists()) {
            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg file not exists " + file);
            return;
        } else {

            Log.d("SendingThread", "Hello ShareClient.createAndSendMsg " + name);
            // The announced size is taken before any byte is read, and the receiver reads exactly
            // this many.
            long i = file.length();

            if (type.equals("LIST_TRANSFER") || type.equals("DEVICE_INFO")) {
                qualifiedPackageName = ".Profiles";
            } else {
                String externalStorage = AppUtils.externalStoragePath;
                // Any absolute path containing ".apk", not only as a suffix, takes the MIME
                // branch. Other files keep their folder relative to externalStoragePath, so a
                // parent of /s/DCIM/Camera with base /s gives /DCIM/Camera. The parent must be at
                // least as long as that base.
                if (!file.getAbsolutePath().contains(".apk")) {
                    String parent = file.getParent();
                    if (parent != null) {
                        qualifiedPackageName = parent.substring(externalStorage.length());
                    } else {
                        qualifiedPackageName = parent;
                    }
                } else {
                    String mimeType = AppUtils.getMimeType(file);
                    if (mimeType == null) {
                        qualifiedPackageName = "Other";
                    } else {
                        if (mimeType.contains("image")) {
                            qualifiedPackageName = "Images";
                        } else if (mimeType.contains("video")) {
                            qualifiedPackageName = "Videos";
                        } else if (mimeType.contains("audio")) {
                            qualifiedPackageName = "Audios";
                        } else if (mimeType.contains("application/vnd.android.package-archive")) {
                            qualifiedPackageName = "Apps";
                        } else if (mimeType.contains("text/x-vcard")) {
                            qualifiedPackageName = "Contacts";
                        } else if (mimeType.contains("text") || mimeType.contains("pdf")) {
                            qualifiedPackageName = "Documents";
                        } else {
                            qualifiedPackageName = "Other";
                        }
                    }
                }
                // The folder gets the path text before the first hyphen, so Apps with
                // /data/app/com.example.x-1/base.apk becomes Apps//com.example.x.
                if (file.toString().startsWith("/data/app")) {
                    String fileName = file.toString().split("-")[0];
                    fileName = fileName.replace("/data/app", "");
                    qualifiedPackageName = qualifiedPackageName + File.separator + fileName;
                }
            }


            // The file is opened before the header, so a file that cannot be opened throws before
            // anything reaches the stream.
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream dis1 = new BufferedInputStream(fis);
            try {
            // Profile messages prefix the file name with the sender name and repeat it in field 3,
            // which ReceivingThread reads as the device name. File messages always name the type
            // FILE_TRANSFER and put POSITION (0 if absent) in field 3.
            if (type.equals("DEVICE_INFO") || type.equals("LIST_TRANSFER")) {
                String appName = send.getString("name");
                out.writeUTF(appName + "_" + name + ";" + qualifiedPackageName + ";" + type + ";" + appName);
            } else {
                out.writeUTF(name + ";" + qualifiedPackageName + ";" + "FILE_TRANSFER" + ";" + send.getInt("POSITION"));
            }


            out.writeLong(i);
            byte[] buf = new byte[4096];
            int read;
            long progress = 0;
            int position = send.getInt("POSITION", 0);
            boolean isFileTransfer = type.equals("FILE_TRANSFER");
            while (true) {
                // Busy-waits while the transfer is paused.
                if (!PauseState.isRunning) {
                    continue;
                }
                // The loop stops only at end of file, so the bytes sent equal the announced size
                // only if the file does not change meanwhile.
                read = dis1.read(buf, 0, 4096);
                if (read == -1) {
                    break;
                }
                out.write(buf, 0, read);
                progress += read;

                // Flushing each chunk lets the receiver's progress advance as data arrives.
                out.flush();
                if (isFileTransfer) {
                    System.out.println("Hello SendingThread.createAndSendMsg message update ");
                    reportProgress(position, progress);
                }
            }

            Log.e(tag, "Hello SendingThread.createAndSendMsg code break");
            // This runs for every type, so an empty profile file also posts a
            // FILE_TRANSFER_PROGRESS.
            if (progress == 0) {
                reportProgress(position, progress);
            }

            Log.d("SendingThread", "Hello ShareClient.createAndSendMsg sent successful " + name);

            } finally {
                dis1.close();
            }
        }
    }

    /**
     * Scales the counts by 100 as the receiver does. With transferredBytes 2000 and progress 500,
     * FILE_PROGRESS is 50000 and FILE_PROGRESS_TOTAL is 250000. transferredBytes itself is not
     * changed here.
     */
    public final void reportProgress(int position, long progress) {
        long tp = this.connection.transferredBytes + progress;
        String toSet = FileUtils.formatFileSize(tp) + "\nSent";
        String progressTxt = FileUtils.formatFileSize(progress);

        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "FILE_TRANSFER_PROGRESS");
        bundle.putInt("POSITION", position);
        bundle.putLong("FILE_PROGRESS", progress * 100L);
        bundle.putLong("FILE_PROGRESS_TOTAL", tp * 100L);
        bundle.putString("FILE_PROGRESS_TOTAL_TXT", toSet);
        bundle.putString("FILE_PROGRESS_TXT", progressTxt);
        this.connection.postToUi(bundle);
    }

    @Override
    public final void run() {
        /*Creates DataOutputStream from client Socket to send message to connected device */
        DataOutputStream out;
        // I/O failures, including a socket closed by a cancel, are only logged. Other exceptions,
        // such as a FILE_PATH value that is not a File, post FILE_TRANSFER_CANCELED to the UI.
        try {
            if (connection.socket == null) {
                Log.e(tag, "Socket is null, wtf?");
            } else if (connection.socket.getOutputStream() == null) {
                Log.e(tag, "Socket output stream is null, wtf?");
            } else {
                out = new DataOutputStream(connection.socket.getOutputStream());
                // One message at a time on the shared stream; a sender's cancel closes it at once.
                if (payload != null && payload.getBoolean("SENDER_CANCEL")) {
                    writeMessage(payload, out);
                } else {
                    synchronized (connection.socket.getOutputStream()) {
                        writeMessage(payload, out);
                    }
                }
            }
        } catch (UnknownHostException e) {
            Log.d(tag, "Unknown Host", e);
        } catch (IOException e) {
            Log.d(tag, "I/O Exception", e);
        } catch (Exception e) {
            Log.d(tag, "Error3", e);
            Bundle bundle = new Bundle();
            bundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
            connection.postToUi(bundle);
        }
    }

    /**
     * Only stores references. The message is written when start runs run on the new thread.
     */
    public SendingThread(DeviceConnection connection, Bundle sendMsg) {
        this.connection = connection;
        this.payload = sendMsg;
    }


}
