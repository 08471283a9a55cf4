/*
 * Connects to a peer and announces this device. run keeps trying the socket until the shared
 * connection has one, then gives the connection to a ReceivingThread and sends the device picture
 * through a SendingThread. ServerThread can set the same socket, so when one is already there, no
 * connection is opened. When the attempts run out, run calls notifyDisconnected with the peer's
 * host address before it ends.
 */
package app.share.net;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.evdadex.share.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Joins a peer: opens the socket (or reuses the one a server accepted), starts the reader and
 * sends DEVICE_INFO (the device name and its picture). It makes retriesLeft attempts in all.
 */
public final class ClientThread implements Runnable {
    public final DeviceConnection connection;
    public final InetAddress address;
    public final int port;
    /**
     * This counts attempts, not retries. With 10, the tenth failed connect ends the thread, and
     * setRetries(1) or setRetries(0) allows a single attempt.
     */
    public int retriesLeft = 10;

    public ClientThread(DeviceConnection connection, InetAddress address, int port) {
        this.connection = connection;
        this.address = address;
        this.port = port;
    }

    public void setRetries(int retries) {
        this.retriesLeft = retries;
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (connection.socket == null) {
                    connection.setSocket(new Socket(address, port));
                }
                break;
            } catch (IOException e) {
                Log.e("ClientThread", "Connecting failed: " + e.getMessage());
                retriesLeft--;
                if (retriesLeft <= 0) {
                    connection.notifyDisconnected(address.getHostAddress());
                    return;
                }
                try {
                    // There is a 300 ms wait between attempts, so ten attempts add 2.7 s of
                    // sleeping. An interrupt ends the thread without calling notifyDisconnected.
                    Thread.sleep(300);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
        ReceivingThread receiver = new ReceivingThread();
        receiver.connection = connection;
        receiver.clientThread = this;
        receiver.start();
        sendDeviceInfo();
    }

    /** The picture goes as the DEVICE_INFO file; the peer shows the name before "OREO". */
    public void sendDeviceInfo() {
        Bitmap picture = connection.thumbnail;
        if (picture == null) {
            Log.e("ClientThread", "No device picture, DEVICE_INFO not sent");
            return;
        }
        File file;
        // The file is assigned inside the try header so its path is still known after the stream
        // closes. The PNG goes to a temporary file in the .Profiles clone folder, and that File is
        // handed on under FILE_PATH.
        try (FileOutputStream out = new FileOutputStream(file = File.createTempFile("device_pic", ".png", AppUtils.getCloneFolder(".Profiles")))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("ClientThread", "Saving the device picture failed", e);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "DEVICE_INFO");
        bundle.putString("name", connection.deviceName);
        bundle.putSerializable("FILE_PATH", file);
        new SendingThread(connection, bundle).start();
    }
}
