/*
 * Receives files from a peer over one socket on its own thread, alternating between a text header
 * packet and the raw bytes of one file. run loops on readMessage. That calls readMetaData while
 * packetMetaData is null and receiveFile once a header is stored. A NEXT_FILE_TRANSFER header or a
 * finished file clears that state through resetState, so the next read is parsed as a header
 * again. Headers fill shared fields such as fileName, folderName, fileSize and bufferSize, which
 * receiveFile then uses. Progress, completion, pause, cancel and low-memory events go to the UI as
 * Bundles through connection.postToUi, some also to the peer, and any false result ends the loop
 * with a disconnect report.
 */
package app.share.receive;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import app.dispatch.PacketParser;
import app.share.net.DeviceConnection;

import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import kotlin.text.Charsets;

/**
 * All fields are public and changed from this thread while a transfer runs; only lastBundle is
 * volatile.
 */
public final class ShareReceivingThread extends Thread {
    private static final String TAG = "ReceiverShareActivity";
    private static final String TAG_SOCKET = "ReceivingThread";
    /**
     * Keys and TYPE values for the Bundles sent to the UI and the peer;
     * FILE_TRANSFER_FILE_COMPLETE holds the wire text FILE_TRANSFER_COMPLETE, which is also
     * matched against the first header field.
     */
    private static final String TYPE = "TYPE";
    private static final String FILE_TRANSFER_FILE_COMPLETE = "FILE_TRANSFER_COMPLETE";
    private static final String FILE_TRANSFER_PAUSE = "FILE_TRANSFER_PAUSE";
    private static final String NEXT_FILE_TRANSFER = "NEXT_FILE_TRANSFER";
    private static final String FILE_TRANSFER_CANCELED = "FILE_TRANSFER_CANCELED";
    private static final String FILE_TRANSFER_PROGRESS = "FILE_TRANSFER_PROGRESS";
    private static final String LIST_TRANSFER = "LIST_TRANSFER";
    private static final String DEVICE_INFO = "DEVICE_INFO";
    private static final String TRANSFER_PAUSE = "TRANSFER_PAUSE";
    private static final String FILE_PROGRESS = "FILE_PROGRESS";
    private static final String FILE_PROGRESS_TOTAL = "FILE_PROGRESS_TOTAL";
    private static final String FILE_PROGRESS_TOTAL_TXT = "FILE_PROGRESS_TOTAL_TXT";
    private static final String FILE_PROGRESS_TXT = "FILE_PROGRESS_TXT";
    private static final String FILE_TIME_TXT = "FILE_TIME_TXT";
    private static final String FILE_PATH = "FILE_PATH";
    private static final String CATEGORY_DATA_STRING = "CATEGORY_DATA_STRING";

    public String fileName;
    /**
     * Holds eight times the byte count announced in the header, and every comparison with received
     * bytes divides it by 8; 100 announced bytes are stored as 800.
     */
    public long fileSize;
    public FileOutputStream fileOutput;
    /**
     * Bytes of the current file written so far; resetState sets it back to zero.
     */
    public long totalReceivedBytes;
    /**
     * Size text from the last file header; resetState keeps it, so a later FILE_TRANSFER_COMPLETE
     * header parses it as the transferred total.
     */
    public String fileSizeString;
    public String folderName;
    public String messageType;
    /**
     * Raw text of the last header; null means the next socket read is parsed as a header, and
     * non-null means a file body is expected.
     */
    public String packetMetaData;
    /**
     * Gate read by receiveFile and by the loop in run; receiveFile clears it when the stream ends
     * in the middle of a file.
     */
    public boolean receiving;
    /**
     * Length of each socket read, for headers as well as file chunks; resetState sets it to 1024.
     */
    public Integer bufferSize;
    public DeviceConnection connection;
    public ClientConnector client;
    public String categoryData;
    /**
     * Set at the first progress event and not cleared by resetState, so the elapsed time covers
     * every file of the session.
     */
    public long startTime;
    /**
     * Index of the current file, taken from the header and advanced by sendAcknowledgement.
     */
    public int filePosition;
    /**
     * Last LIST_TRANSFER result, static and volatile so other threads can read it after this
     * thread writes it.
     */
    public static volatile Bundle lastBundle;

/**
 * Reads one header with a single read of up to bufferSize bytes, splits it with PacketParser and
 * lets the first field pick the action. Returns true to keep the receive loop going and false to
 * end it. A true result leaves packetMetaData set, so the next readMessage call goes to
 * receiveFile, except after NEXT_FILE_TRANSFER, which clears it.
 */
public final boolean readMetaData(DataInputStream in) throws IOException {
    boolean isCompleted = true;

    byte[] buffer = new byte[bufferSize];
    int read = in.read(buffer);

    Log.e(TAG, "initPacketMetaData " + buffer + " " +  read);

    if (read > 0) {
        // Whatever one read returns is taken as the complete header, decoded with the platform
        // default charset.
        packetMetaData = new String(buffer, 0, read);
        String[] aMetaDataArray = PacketParser.getInstance().parsePacketMetaDataString(packetMetaData);
        Log.d(TAG_SOCKET,"Hello ReceivingThread.packetMetaDataRawString" + " buffer_size " + bufferSize  + "packetMetaDataRawString " + packetMetaData +  " " +  aMetaDataArray);

        if (aMetaDataArray != null){

            messageType = aMetaDataArray[0];
            Log.d(TAG_SOCKET,"Hello ReceivingThread.readMsg 001" + filePosition);

            if (messageType.equals(FILE_TRANSFER_FILE_COMPLETE)){
                Bundle bundle = new Bundle();
                bundle.putString(TYPE, FILE_TRANSFER_FILE_COMPLETE);
                bundle.putInt("POSITION", Integer.parseInt(aMetaDataArray[1]));
                // Takes the announced size of the last file as the running transferred total; with
                // no size ever received, Long.parseLong throws NumberFormatException, which
                // readMessage turns into false.
                connection.transferredBytes = Long.parseLong(fileSizeString);
                bundle.putLong(FILE_PROGRESS_TOTAL, connection.transferredBytes);
                connection.postToUi(bundle);
                return true;
            }
            else if (messageType.equals(FILE_TRANSFER_PAUSE)){
                Bundle bundle = new Bundle();
                bundle.putString(TYPE, FILE_TRANSFER_PAUSE);
                // TRANSFER_PAUSE is true only for a four-field header whose fourth field is the
                // text false; any other shape gives false, and both cases return false, ending the
                // loop.
                if (aMetaDataArray.length == 4 && aMetaDataArray[3].equals("false")){
                    bundle.putBoolean(TRANSFER_PAUSE, true);
                }else {
                    bundle.putBoolean(TRANSFER_PAUSE, false);
                }
                connection.postToUi(bundle);
                return false;
            }
            else if (messageType.equals(NEXT_FILE_TRANSFER)){
                // Clears packetMetaData and the counters first, so the next read is parsed as a
                // fresh header.
                resetState();
                int nextPosition = Integer.parseInt(aMetaDataArray[1]);
                Bundle bundle = new Bundle();
                bundle.putString(TYPE, NEXT_FILE_TRANSFER);
                bundle.putInt("POSITION", nextPosition);
                // Only position 0 carries a name, sent as Base64 with default flags in the third
                // field and decoded as UTF-8.
                if (nextPosition == 0){
                   byte[] decode = Base64.decode(aMetaDataArray[2],0);
                   String str = new String(decode, Charsets.UTF_8);
                    bundle.putString("name", str);
                }
                connection.postToUi(bundle);
                return true;
            }
            else if (messageType.equals(FILE_TRANSFER_CANCELED)){
                Bundle bundle = new Bundle();
                bundle.putString(TYPE, FILE_TRANSFER_CANCELED);
                connection.postToUi(bundle);
                // The cancel goes back to the peer as well as to the UI, then false ends the loop.
                client.sendMessage(bundle);
                return false;
            }
            else if (messageType.equals("DEVICE_LOW_MEMORY")){
                Bundle bundle = new Bundle();
                bundle.putString(TYPE, "DEVICE_LOW_MEMORY");
                connection.postToUi(bundle);
                return false;
            }
            else{
                    //0 msg_type// Transfer complete//FILE_CANCELED
                    //1 filePosition
                    //2 folderNameString
                    //3 imageNameString
                    //4 fileSizeString

                System.out.println("ReceivingThread Hello ReceivingThread.readMsg mSharingMetaDataInfoArray" + aMetaDataArray.toString());

                // Fields 4 and 5 are optional: when absent, fileSizeString and categoryData keep
                // the previous header's values. Fewer than four fields throws
                // ArrayIndexOutOfBoundsException, which readMessage turns into false.
                String totalFiles = aMetaDataArray[1];
                folderName = aMetaDataArray[2];
                fileName = aMetaDataArray[3];
                if (aMetaDataArray.length > 4) {
                    fileSizeString = aMetaDataArray[4];
                }
                if (aMetaDataArray.length > 5) {
                    categoryData = aMetaDataArray[5];
                }

                Log.d(TAG_SOCKET,"Hello ReceivingThread.readMsg folderNameString = " + fileName + " " + folderName);

                try {
                    // A non-numeric position or size is only printed, and fileSize keeps its
                    // earlier value, which is 0 after resetState.
                    filePosition = Integer.parseInt(totalFiles);

                        if (Long.parseLong(fileSizeString) > 0) {
                            fileSize = Long.parseLong(fileSizeString) * 8;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                // A zero size returns true without touching bufferSize, and leaves packetMetaData
                // set so that receiveFile handles the empty body next.
                if (fileSize == 0) {
                    return isCompleted;
                }
                Log.d(TAG_SOCKET,"Hello ReceivingThread.readMsg size = " + fileSize);

                // The read size is the smaller of fileSize and BUFFER_SIZE. For a 100-byte file,
                // fileSize is 800, so bufferSize becomes 800 when BUFFER_SIZE is larger, and
                // receiveFile still caps each read at the 100 bytes owed.
                if (fileSize < AppUtils.BufferConfig.BUFFER_SIZE) {
                    bufferSize = Integer.parseInt(String.valueOf(fileSize));
                    Log.d(TAG_SOCKET,"Hello ReceivingThread.readMsg buffer_size = " + bufferSize);
                }
                else{
                    bufferSize = AppUtils.BufferConfig.BUFFER_SIZE;
                    Log.d(TAG_SOCKET,"Hello ReceivingThread.readMsg buffer_size11 = " + bufferSize);
                }

                return true;
            }
         }
    }

    // Reached on an empty read or when PacketParser returns null; false stops the loop in run.
    return false;

}

/**
 * Picks the protocol step from packetMetaData: header parsing when it is null, file body
 * otherwise. Exceptions from header parsing, including number and index errors, become false, so
 * run reports a disconnect and the thread does not die.
 */
public final boolean readMessage(DataInputStream dataInputStream) {
    Log.d(TAG_SOCKET,"Hello ReceivingThread.readMsg 001" + dataInputStream);
    if (packetMetaData == null) {
        try {
                if (readMetaData(dataInputStream) == false){
                return false;
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    } else {
        if (receiveFile(dataInputStream) == false){
            return false;
        }
    }
    return true;
}

    /**
     * Writes the announced number of bytes from the stream into the file named by the last header,
     * posting progress per chunk for LIST_TRANSFER and FILE_TRANSFER_PROGRESS headers. After the
     * body, the header type picks a follow-up, and a complete file leads to sendAcknowledgement
     * and resetState. Returns true without reading when receiving is false. Stream end during a
     * progress transfer, a cancel and each caught exception return false.
     */
    public final boolean receiveFile(DataInputStream dataInputStream) {
        if (!receiving) {
            return true;
        }
        byte[] buffer = null;
        final File receivedImageFile;
        Log.d(TAG_SOCKET, "Hello ReceivingThread.receiveAndSaveFile " + fileName + "fileSizeString " + fileSizeString + " folderNameString" + folderName  + "receivingFileSize" + fileSize );

        try {
            // Resolves the target under the folder from AppUtils.getCloneFolder and rejects any
            // name whose canonical path leaves it, such as one with .. segments; the IOException
            // reaches the handler below, which reports a disconnect.
            File externalStorageRoot = AppUtils.getCloneFolder(folderName);
            receivedImageFile = new File(externalStorageRoot, fileName);
            Log.e(TAG_SOCKET, "Hello Error in readMsg receiving file path = " + receivedImageFile.getAbsolutePath());
            if (!isInsideFolder(externalStorageRoot, receivedImageFile)) {
                throw new IOException("File path outside target folder: " + fileName);
            }
            try {
                // Opened without append, so an existing file of the same name is truncated.
                fileOutput = new FileOutputStream(receivedImageFile, false);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            BufferedOutputStream bufferOutput = new BufferedOutputStream(fileOutput);
            Log.d(TAG_SOCKET, "Hello ReceivingThread.readMsg size = " + fileSize);
            Log.e(TAG_SOCKET, "Hello Error in readMsg receiving file path = " + receivedImageFile.getAbsolutePath() + "buffer_size " + bufferSize);
            buffer = new byte[bufferSize];
            System.out.println("ReceivingThread.createAndSendMsg Buffer " + buffer);
            boolean isSendData = false;
            // Only these two header types give progress events and a completion bundle with
            // position and path.
            if (messageType.equals(LIST_TRANSFER) || messageType.equals(FILE_TRANSFER_PROGRESS)){
                isSendData = true;
            }
            int bytesRead = 0;
            // An empty file has no body: it is created and acknowledged at once.
            while (fileSize > 0) {
                // Asks for no more than the bytes still owed, fileSize / 8 minus
                // totalReceivedBytes, so a read does not run into the next header; with bufferSize
                // 1024 and 3000 announced bytes, the requests are 1024, 1024 and 952.
                bytesRead = dataInputStream.read(buffer, 0, (int) Math.min(bufferSize, fileSize / 8 - totalReceivedBytes));
                System.out.println("ReceivingThread.createAndSendMsg bytes " + bytesRead + " " + totalReceivedBytes + " " + bufferSize);
                // Stream end: the output is closed and the state reset before anything is
                // reported.
                if (bytesRead == -1) {
                    System.out.println("ReceivingThread.createAndSendMsg code break");
                    bufferOutput.close();
                    resetState();
                          receiving = false;
                    resetState();
                    // resetState has already zeroed totalReceivedBytes, so this branch runs
                    // whenever isSendData is set and posts progress with this file's count at zero
                    // before ending the loop. Otherwise the break leads to the steps below with
                    // fileSize also zero.
                    if (totalReceivedBytes == 0) {
                        if (isSendData){
                            System.out.println("ReceivingThread.createAndSendMsg message update ");
                            if (startTime == 0) {
                                startTime = System.currentTimeMillis();
                            }
                            long fileCurrentProgressTotal = connection.getTransferredBytes() + totalReceivedBytes;
                            String totalFormattedProgress = FileUtils.formatFileSize(fileCurrentProgressTotal) + "\n" + "Received";
                            String formattedProgress = FileUtils.formatFileSize(totalReceivedBytes);
                            long elaspedTime = System.currentTimeMillis() - startTime;
                            String formattedTime = AppUtils.formatElapsed(elaspedTime);
                            Bundle bundle = new Bundle();
                            bundle.putString(TYPE, FILE_TRANSFER_PROGRESS);
                            bundle.putInt("POSITION", filePosition);
                            bundle.putLong(FILE_PROGRESS, totalReceivedBytes);
                            bundle.putLong(FILE_PROGRESS_TOTAL, fileCurrentProgressTotal * 100);
                            bundle.putString(FILE_PROGRESS_TOTAL_TXT, totalFormattedProgress);
                            bundle.putString(FILE_PROGRESS_TXT, formattedProgress);
                            bundle.putString(FILE_TIME_TXT, formattedTime);
                            bundle.putString(FILE_PATH, receivedImageFile.getAbsolutePath());
                            bundle.putString(CATEGORY_DATA_STRING, categoryData);
                            bundle.putLong("FILE_CURRENT_TRANSFER", totalReceivedBytes);
                            connection.postToUi(bundle);
                            return false;
                        }
                    }
                    break;
                }
                Log.d(TAG_SOCKET, "Hello ReceivingThread.readMsg size = " + buffer + " totalReceivedBytes" + totalReceivedBytes + "bytesRead" + bytesRead);
                bufferOutput.write(buffer, 0, bytesRead);
                totalReceivedBytes += bytesRead;
                // Flushed after each chunk, so the bytes are in the file before progress is
                // posted.
                bufferOutput.flush();

                if (isSendData) {
                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    // The overall total adds this file's bytes to the connection's running count
                    // of earlier files.
                    long fileCurrentProgressTotal = connection.getTransferredBytes() + totalReceivedBytes;
                        String totalFormattedProgress = FileUtils.formatFileSize(fileCurrentProgressTotal) + "\n" + "Received";
                        String formattedProgress = FileUtils.formatFileSize(totalReceivedBytes);
                        long elaspedTime = System.currentTimeMillis() - startTime;
                        String formattedTime = AppUtils.formatElapsed(elaspedTime);
                        Bundle bundle = new Bundle();
                        bundle.putString(TYPE, FILE_TRANSFER_PROGRESS);
                        bundle.putInt("POSITION", filePosition);
                        // FILE_PROGRESS and FILE_PROGRESS_TOTAL carry byte counts times 100 and
                        // FILE_CURRENT_TRANSFER the plain count; 512 bytes received after 2048
                        // earlier give 51200 and 256000.
                        bundle.putLong(FILE_PROGRESS, totalReceivedBytes * 100);
                        bundle.putLong(FILE_PROGRESS_TOTAL, fileCurrentProgressTotal * 100);
                        bundle.putString(FILE_PROGRESS_TOTAL_TXT, totalFormattedProgress);
                        bundle.putString(FILE_PROGRESS_TXT, formattedProgress);
                        bundle.putString(FILE_TIME_TXT, formattedTime);
                        bundle.putString(FILE_PATH, receivedImageFile.getAbsolutePath());
                        bundle.putString(CATEGORY_DATA_STRING, categoryData);
                        bundle.putLong("FILE_CURRENT_TRANSFER", totalReceivedBytes);
                        connection.postToUi(bundle);

                }
                System.out.println("ReceivingThread.readMsg totalReceivedBytes= " + totalReceivedBytes + " " +  (fileSize));
                // Stops once every announced byte is in; 3000 announced bytes are stored as 24000,
                // and 24000 / 8 = 3000.
                if (totalReceivedBytes >= (fileSize / 8)) {
                    System.out.println("ReceivingThread.readMsg totalReceivedBytes break= " + totalReceivedBytes + " " +  (fileSize));
                    break;
                }

            }

            Log.d(TAG_SOCKET, "Hello ReceivingThread.readMsg file recieved sucessfully");
            if (messageType.equals(FILE_TRANSFER_CANCELED)) {
                Bundle bundle = new Bundle();
                bundle.putString(TYPE, FILE_TRANSFER_CANCELED);
                connection.postToUi(bundle);
                client.sendMessage(bundle);
                return false;
            }
            if (messageType.equals(DEVICE_INFO)) {
                Bundle bundleDevice = new Bundle();
                bundleDevice.putString(TYPE, messageType);
                bundleDevice.putString("ip",((InetSocketAddress) connection.socket.getRemoteSocketAddress()).getAddress().getHostAddress());
                // device info is not delivered here; it ends in the generic error path below
                throw new NullPointerException();
            }
           // Stores the received list image path and peer address in the static lastBundle before
           // posting, so the latest result can be read later outside the UI message.
           if (messageType.equals(LIST_TRANSFER)){
                Bundle lastBundle = new Bundle();
               lastBundle.putString(TYPE,messageType);
               lastBundle.putString("pic",receivedImageFile.getAbsolutePath());
               lastBundle.putString("ip",connection.getRemoteAddress());
                ShareReceivingThread.lastBundle = lastBundle;
                connection.postToUi(lastBundle);
           }
            // Closing the buffered stream flushes it and closes fileOutput as well; the finally
            // block closes fileOutput again, which has no further effect.
            bufferOutput.close();
            // Only a complete file is confirmed. The completion bundle goes to the UI for list and
            // progress transfers, and the acknowledgement goes to the peer for every type that
            // gets here.
            if (totalReceivedBytes >= (fileSize / 8)) {
                if ((messageType.equals(LIST_TRANSFER)) || isSendData) {
                    Bundle bundle = new Bundle();
                    bundle.putString(TYPE, FILE_TRANSFER_FILE_COMPLETE);
                    if (isSendData) {
                        // Adds this file to the running total before the bundle reads it back.
                        connection.transferredBytes = connection.getTransferredBytes() + totalReceivedBytes;
                        bundle.putInt("POSITION", filePosition);
                        Log.e("IOSReceivingThread", "File Received " + receivedImageFile.getAbsolutePath());
                        bundle.putString(FILE_PATH, receivedImageFile.getAbsolutePath());
                        bundle.putLong(FILE_PROGRESS_TOTAL, connection.getTransferredBytes());
                        bundle.putString(CATEGORY_DATA_STRING, categoryData);
                    }
                    connection.postToUi(bundle);
                }
                // sendAcknowledgement advances filePosition and asks the peer for the next file;
                // resetState then clears packetMetaData, so the next read is parsed as a header.
                sendAcknowledgement();
                resetState();
            }
        } catch(EOFException e){
            e.printStackTrace();
            if (e.getMessage() != null) {
                Bundle sureIsSureBundle = new Bundle();
                sureIsSureBundle.putString(TYPE, FILE_TRANSFER_CANCELED);
                connection.postToUi(sureIsSureBundle);
            }
            return false;
        } catch (IOException e) {
            // Connection lost or error occurred
            e.printStackTrace();
            Log.e(TAG_SOCKET, "Hello readMsg IOException");
            // A full disk is reported to both the UI and the peer, other messages count as a lost
            // connection, and an exception without a message is only logged.
            if (e.getMessage() != null) {
                if (e.getMessage().contains("No space left on device")) {
                    Log.d(TAG_SOCKET, "Hello ReceivingThread.readMsg ");
                    String ipAddress1 = connection.getRemoteAddress();
                    Bundle bundle = new Bundle();
                    bundle.putString(TYPE, "DEVICE_LOW_MEMORY");
                    bundle.putString("ip", ipAddress1);
                    connection.postToUi(bundle);
                    connection.send(bundle);

                } else {
                    connection.notifyDisconnected(connection.getRemoteAddress());
                }
            }
            return false;
        }catch (Exception e) {
            // Any other error is reported to the connection
            connection.notifyError(e.getMessage());
            return false;
        } finally {
            // Closes the file on exception paths that skipped bufferOutput.close; once resetState
            // has run, the field is null and the check skips it.
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException ignored) {
                }
            }
        }
        // True keeps the loop in run reading; after a completed file the next read is a header.
        return true;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, and adds a separator
     * to the base, so a sibling such as a/clone2/x does not pass for a/clone; the folder path
     * itself also fails the test.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Returns to header mode: clears the header, counters and stream field and sets the read size
     * to 1024 for the next header, while filePosition, startTime and fileSizeString are kept.
     */
    public final void resetState() {
        fileOutput = null;
        packetMetaData = null;
        fileSize = 0;
        totalReceivedBytes = 0;
        bufferSize = 1024;
    }
    /**
     * Advances filePosition and sends NEXT_FILE_TRANSFER with the new position to both the UI and
     * the peer, so finishing file 1 requests position 2.
     */
    public final void sendAcknowledgement(){
        Log.d(TAG_SOCKET,"Hello ReceivingThread.sendAcknowledgement" + filePosition);
        Log.d(TAG_SOCKET,"Hello ReceivingThread.sendAcknowledgementss"+ filePosition);
        filePosition++;
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, NEXT_FILE_TRANSFER);
        bundle.putInt("POSITION", filePosition);
        Log.d(TAG_SOCKET, "Hello ReceivingThread.sendAcknowledgement.onFileReceived" + filePosition+ " nextPosition" + filePosition);
        connection.postToUi(bundle);
        client.sendMessage(bundle);
    }

    @Override
    public final void run() {
        // Runs until the socket closes or a handler returns false, and each turn handles one
        // header or one file body.
        DeviceConnection connection = this.connection;
        Log.d(TAG_SOCKET, "Hello ReceivingThread.readMsg run ");

        try {
            DataInputStream dataInputStream = new DataInputStream(connection.socket.getInputStream());
            // Keeps going while receiving is true even if the thread is interrupted, and while not
            // interrupted even if receiving is false.
            while (receiving || !isInterrupted()) {
                Log.d(TAG_SOCKET, "Hello ReceivingThread.readMsg isInterrupted " + connection.socket.isConnected() + " " + connection.socket.isClosed());

                // Socket state is checked before each read; any failure reports the remote address
                // as disconnected and leaves the loop.
                if (!connection.socket.isConnected() || connection.socket.isClosed() || !readMessage(dataInputStream)) {
                    connection.notifyDisconnected(connection.remoteAddress);
                    break;
                }
            }
            // Reached only after the break; closing the stream, clearing receiving and resetting
            // leave the object in header mode.
            dataInputStream.close();
            receiving = false;
            resetState();
        } catch (IOException e) {
            // An IOException from getInputStream or close is only logged, so no disconnect is
            // reported on that path.
            Log.e(TAG_SOCKET, "Hello Server loop error: ", e);
        }
    }
}
