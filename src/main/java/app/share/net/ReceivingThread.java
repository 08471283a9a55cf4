/*
 * Reads framed messages from the connection's socket in a loop, writes received file bodies to
 * disk and turns each message into UI events. run wraps the socket input in a DataInputStream and
 * calls readMsg until it returns false, the socket closes or the thread is interrupted, then posts
 * a disconnect. Each message begins with a modified-UTF header whose semicolon fields give name,
 * folder and type. Control types stop there, while file types are followed by a long size and that
 * many bytes. Finished files raise the shared transferredBytes, and FILE_TRANSFER_COMPLETE is
 * echoed back through a SendingThread on clientThread's connection. So both connection and
 * clientThread must be assigned before start.
 */
package app.share.net;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evdadex.share.util.AppUtils;
import com.evdadex.share.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

public final class ReceivingThread extends Thread {

    public ClientThread clientThread;

    public DeviceConnection connection;

    /**
     * Epoch milliseconds set at the first progress report and never reset, so FILE_TIME_TXT counts
     * from the first chunk this thread received, across files.
     */
    public long lastUpdateTime;

    /*
     * Reads one message: a "fileName;folder;TYPE;..." header and, for file types,
     * the size followed by the file bytes.
     */
    public final boolean readMsg(DataInputStream in) {

        // A true return keeps run reading, and false ends the session. read lives outside the loop
        // so the check after the loop can tell end of stream apart from reaching the announced
        // size.
        int read = 0;
        BufferedOutputStream dos = null;

        try {

            Log.d("ReceivingThread", "Hello ReceivingThread.readMsg 001");
            // Blocks until a whole header arrives. A stream that ends here raises EOFException,
            // which is handled below.
            String line = in.readUTF();

            Log.d("ReceivingThread", "Hello ReceivingThread.readMsg 002" + line);
            System.out.println("  " + line);
            if(TextUtils.isEmpty(line))
            {
                Log.d("ReceivingThread", "Hello ReceivingThread.readMsg return" + line);
                return false;
            }
            // Field 0 is the file name, 1 the folder, 2 the type, 3 a position or sender name, and
            // 4 a running total. Control messages fill unused fields with NA. A header with fewer
            // than three fields throws ArrayIndexOutOfBoundsException, which the generic catch
            // posts as an error.
            String[] splited = line.split(";");
            String name = splited[0]; //file name with ext
            String qualifiedPackageName = splited[1];
            String type = splited[2];
            Log.d("ReceivingThread", "Hello readMsg type = " + type);

            // The peer's reported total replaces the local one so both sides agree. For example,
            // NA;NA;FILE_TRANSFER_COMPLETE;2;1048576 posts POSITION 2 and sets transferredBytes to
            // 1048576.
            if (type.equals("FILE_TRANSFER_COMPLETE")) {

                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "FILE_TRANSFER_COMPLETE");
                System.out.println("ReceivingThread.readMsg1 "+Integer.parseInt(splited[3]));
                bundle.putInt("POSITION", Integer.parseInt(splited[3]));
                this.connection.transferredBytes = Long.parseLong(splited[4]);
                bundle.putLong("FILE_PROGRESS_TOTAL", this.connection.getTransferredBytes());
                this.connection.postToUi(bundle);
                return true;
            }

            // Cancel and low-memory notices carry no size or body and end the session by returning
            // false.
            if (type.equals("FILE_TRANSFER_CANCELED")) {

                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
                this.connection.postToUi(bundle);
                return false;
            }

            if (type.equals("DEVICE_LOW_MEMORY")) {

                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "DEVICE_LOW_MEMORY");
                this.connection.postToUi(bundle);
                return false;
            }

            // A ".." segment in either slash style is rejected before any path is built. The
            // IOException carries a message, so it is posted as a disconnect.
            if (hasParentSegment(qualifiedPackageName)) {
                throw new IOException("Invalid folder: " + qualifiedPackageName);
            }
            File l = AppUtils.getCloneFolder(qualifiedPackageName);

            // The size is read only after the control types have returned, because they send none.
            long size = in.readLong();
            Log.d("ReceivingThread", "Hello ReceivingThread.readMsg size = " + size);

            // Canonical paths resolve ".." and links, and the trailing separator stops a sibling
            // folder from passing the prefix test. For example, base /x/Images/ accepts
            // /x/Images/a.jpg but rejects /x/Images2/a.jpg and ../a.jpg.
            File f = new File(l, name);
            String basePath = l.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!f.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + name);
            }

            Log.e("ReceivingThread", "Hello Error in readMsg receiving file path = " + f.getAbsolutePath());

            // An existing file of the same name is truncated and overwritten.
            FileOutputStream fos = new FileOutputStream(f, false);
            dos = new BufferedOutputStream(fos);
            byte[] buf = new byte[4096];
            long progress = 0;
            boolean isFileTransfer = type.equals("FILE_TRANSFER");
            // Reads 4096-byte chunks until the announced size is reached or the stream ends, never
            // past the announced size, so the next message stays in the stream.
            while (progress < size && (read = in.read(buf, 0, (int) Math.min(4096, size - progress))) != -1) {
                dos.write(buf, 0, read);
                progress += read;

                dos.flush();
                // Posted after every chunk. Byte counts are multiplied by 100, so 8192 bytes into
                // a file with 1000000 earlier gives FILE_PROGRESS 819200 and FILE_PROGRESS_TOTAL
                // 100819200.
                if(isFileTransfer)
                {
                    if (this.lastUpdateTime == 0) {
                        this.lastUpdateTime = System.currentTimeMillis();
                    }
                    long tp = this.connection.getTransferredBytes() + progress;
                    // Field 3 must be numeric for FILE_TRANSFER. Otherwise NumberFormatException
                    // reaches the generic catch and is posted as an error.
                    int position = Integer.parseInt(splited[3]);
                    String toSet = FileUtils.formatFileSize(tp)+"\nReceived";
                    String progressTxt = FileUtils.formatFileSize(progress);
                    String timeText = AppUtils.formatElapsed(System.currentTimeMillis() - this.lastUpdateTime);
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE", "FILE_TRANSFER_PROGRESS");
                    bundle.putInt("POSITION", position);
                    bundle.putLong("FILE_PROGRESS", progress * 100L);
                    bundle.putLong("FILE_PROGRESS_TOTAL", tp * 100L);
                    bundle.putString("FILE_PROGRESS_TOTAL_TXT", toSet);
                    bundle.putString("FILE_PROGRESS_TXT", progressTxt);
                    bundle.putString("FILE_TIME_TXT", timeText);
                    this.connection.postToUi(bundle);
                }

                System.out.println("ReceivingThread.readMsg alreadyCopied= "+progress+" "+size);
                if (progress >= size) {
                    break;
                }
            }

            // The stream ended before the announced size was read.
            if (read == -1) {
                System.out.println("ReceivingThread.createAndSendMsg code break");
                // An announced size of 0 skips the loop and leaves read at 0, so this branch runs
                // only when the stream ended early. It posts a report only if no byte arrived at
                // all.
                if (progress == 0 && isFileTransfer) {
                    System.out.println("ReceivingThread.createAndSendMsg message update ");
                    if (this.lastUpdateTime == 0) {
                        this.lastUpdateTime = System.currentTimeMillis();
                    }
                    long tp = this.connection.getTransferredBytes() + progress;
                    int position = Integer.parseInt(splited[3]);
                    String toSet = FileUtils.formatFileSize(tp)+"\nReceived";
                    String progressTxt = FileUtils.formatFileSize(progress);
                    String timeText = AppUtils.formatElapsed(System.currentTimeMillis() - this.lastUpdateTime);
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE", "FILE_TRANSFER_PROGRESS");
                    bundle.putInt("POSITION", position);
                    bundle.putLong("FILE_PROGRESS", progress);
                    bundle.putLong("FILE_PROGRESS_TOTAL", tp * 100L);
                    bundle.putString("FILE_PROGRESS_TOTAL_TXT", toSet);
                    bundle.putString("FILE_PROGRESS_TXT", progressTxt);
                    bundle.putString("FILE_TIME_TXT", timeText);
                    this.connection.postToUi(bundle);
                }
            }

            Log.d("ReceivingThread", "Hello ReceivingThread.readMsg file recieved sucessfully" + name);

            // DEVICE_INFO takes ip from the live socket, name from field 3 (empty if absent) and
            // pic from the saved file. LIST_TRANSFER uses the cached remoteAddress instead.
            if (type.equals("DEVICE_INFO")) {
                Bundle b = new Bundle();
                b.putString("TYPE", type);
                b.putString("ip", ((InetSocketAddress) this.connection.socket.getRemoteSocketAddress()).getAddress().getHostAddress());
                if (splited.length > 3) {
                    b.putString("name", splited[3]);
                } else {
                    b.putString("name", "");
                }
                b.putString("pic", f.getAbsolutePath());
                b.putString("mac", "NA");
                this.connection.postToUi(b);
            } else if (type.equals("LIST_TRANSFER")) {
                Bundle b = new Bundle();
                b.putString("TYPE", type);
                b.putString("pic", f.getAbsolutePath());
                b.putString("ip", this.connection.getRemoteAddress());
                this.connection.postToUi(b);
            }

            // The file is closed before the completion event, so it is fully written when the UI
            // receives FILE_PATH.
            dos.close();

            // A file cut short skips completion but still returns true, so reading continues.
            if (progress >= size) {

                if (type.equals("LIST_TRANSFER") || isFileTransfer) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE", "FILE_TRANSFER_COMPLETE");
                    if (isFileTransfer) {
                        // For example, a total of 1000000 plus a 5000-byte file gives 1005000,
                        // which is both posted and echoed.
                        this.connection.transferredBytes = this.connection.getTransferredBytes() + progress;
                        bundle.putInt("POSITION", Integer.parseInt(splited[3]));
                        bundle.putString("FILE_PATH", f.getAbsolutePath());
                        bundle.putLong("FILE_PROGRESS_TOTAL", this.connection.getTransferredBytes());
                    }

                    // For LIST_TRANSFER the bundle has no POSITION or total, so SendingThread
                    // writes -1 and 0 in those fields.
                    new SendingThread(this.clientThread.connection, bundle).start();
                    this.connection.postToUi(bundle);
                }
            }
            return true;

        } catch (EOFException e1) {
            e1.printStackTrace();
            if (e1.getMessage() != null) {
                Bundle b = new Bundle();
                b.putString("TYPE", "FILE_TRANSFER_CANCELED");
                connection.postToUi(b);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ReceivingThread", "Hello readMsg IOException");
            if (e.getMessage() != null) {
                // A full disk is reported to both the UI and the peer, and the session then ends.
                // Any other I/O error with a message is posted as a disconnect.
                if (!e.getMessage().contains("No space left on device")) {
                    connection.notifyDisconnected(connection.getRemoteAddress());

                } else {
                    Log.d("ReceivingThread", "Hello ReceivingThread.readMsg ");
                    String remoteAddress = connection.getRemoteAddress();
                    Bundle b = new Bundle();
                    b.putString("TYPE", "DEVICE_LOW_MEMORY");
                    b.putString("ip", remoteAddress);
                    connection.postToUi(b);
                    connection.send(b);
                    return false;
                }
            }
        } catch (Exception e) {
            // Parse failures and other runtime errors end here. The message posted may be null.
            connection.notifyError(e.getMessage());
        } finally {
            // Closes the file when an exception skipped the close above.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ignored) {
                }
            }
        }

        return false;
    }

    /**
     * Splitting on both / and \ catches ".." whatever separator the peer used. Names such as "..x"
     * or "..." pass, and an empty string yields one empty segment and false.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void run() {

        Log.d("ReceivingThread", "Hello ReceivingThread.readMsg run ");

        DataInputStream in;
        try {
            in = new DataInputStream(this.connection.socket.getInputStream());
            while (!Thread.currentThread().isInterrupted()) {

                Log.d("ReceivingThread", "Hello ReceivingThread.readMsg isInterrupted ");
                // The socket checks come first, so readMsg is not entered on a closed socket.
                if (!this.connection.socket.isConnected() || this.connection.socket.isClosed() || !(readMsg(in))) {
                    Log.d("ReceivingThread", "Hello ReceivingThread.readMsg connectionDisconnected ");
                    this.connection.notifyDisconnected(this.connection.remoteAddress);
                    break;
                }
            }

            // Closing a socket's input stream also closes the socket.
            in.close();
        } catch (IOException e) {
            Log.e("ReceivingThread", "Hello Server loop error: ", e);

        }
    }


}
