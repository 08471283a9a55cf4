/*
 * Tracks one link to a peer device: the current socket and its host address, a running count of
 * completed transfer bytes, and the worker objects that connect, listen and send. Events are
 * packed into Bundles keyed by a TYPE string and posted as Messages to the Handler given at
 * construction, so the UI reads them on that Handler's thread. connect creates and starts the
 * client worker that send and tearDown later use. If PayloadSigner.prefix changed between those
 * calls, they would find the other pair of workers null and do nothing.
 */
package app.share.net;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.dispatch.PayloadSigner;
import app.share.receive.ClientConnector;
import app.share.receive.ServerListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Holds one peer link. When PayloadSigner.prefix is "IOS_SENDER" or "IOS_RECEIVER", it uses
 * serverWorker/clientConnector; otherwise it uses serverThread/clientThread. tearDown, send and connect all
 * branch on this same test.
 */
public final class DeviceConnection {
    /**
     * Receives every Message built by postToUi. It is set once in the constructor.
     */
    public final Handler handler;

    public Socket socket;
    public Bitmap thumbnail;
    /**
     * Sum of bytes from completed files in this session. ReceivingThread adds each finished file
     * or overwrites it with the peer's reported total, and both sides' progress reports add the
     * current file's count on top of it.
     */
    public long transferredBytes;
    /**
     * Host address only, with no port, taken from the socket in setSocket. It is posted as "ip" in
     * disconnect and list events.
     */
    public String remoteAddress;
    public String deviceName;
    public Bundle pendingBundle;
    public ServerListener serverWorker;
    public ServerThread serverThread;
    public app.share.receive.ClientConnector clientConnector;
    public ClientThread clientThread;
    public DeviceConnection(Handler handler) {
        this.handler = handler;
        this.transferredBytes = 0;
    }

    public final String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * Synchronized so concurrent replacements close and swap the socket one at a time. The old
     * socket is closed only if it reports connected. The new socket must already be connected,
     * because its remote address is read and cast to InetSocketAddress right away.
     */
    public final synchronized void setSocket(Socket socket) {

        Log.d("DeviceConnection", "setSocket being called.");
        if(socket == null)
        {
            Log.d("DeviceConnection", "Setting a null socket.");

        }

        if(this.socket != null)
        {
            if(this.socket.isConnected())
            {
                try {

                    this.socket.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.socket = socket;
        this.remoteAddress = ((InetSocketAddress) socket.getRemoteSocketAddress()).getAddress().getHostAddress();
    }

    /**
     * Posts a DEVICE_DISCONNECTED event with the given address under "ip". The callers shown pass
     * remoteAddress.
     */
    public final void notifyDisconnected(String deviceAddress) {

        Log.d("DeviceConnection", "Hello connectionDisconnected ");
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "DEVICE_DISCONNECTED");
        bundle.putString("ip", deviceAddress);
        postToUi(bundle);
    }

    public final long getTransferredBytes() {
        return transferredBytes;
    }

    /**
     * msg may be null, since ReceivingThread passes an exception's message, and it is stored
     * unchanged under "message".
     */
    public final void notifyError(String msg) {

        Log.e("DeviceConnection", "Hello Error in onError "+msg);
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "ERROR");
        bundle.putString("message", msg);
        postToUi(bundle);
    }

    /**
     * Each call gets a fresh Message whose what stays 0, so receivers tell events apart only by
     * the TYPE string in its data.
     */
    public final synchronized void postToUi(Bundle bundle) {
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Stops the listener and closes the client socket of whichever pair is active. Closing a
     * socket makes any read or write blocked on it fail with an exception.
     */
    public final void tearDown() {
        if (!PayloadSigner.prefix.equals("IOS_SENDER") && !PayloadSigner.prefix.equals("IOS_RECEIVER")) {
            if (this.serverThread != null) {
                serverThread.stop();
            }
            if (this.clientThread != null) {
                ClientThread client = this.clientThread;
                try {
                    // The socket is still null if the client worker has not connected yet.
                    if (client.connection.socket != null) {
                        client.connection.socket.close();
                    }
                } catch (IOException e) {
                    Log.e("ShareClient", "Hello Error when closing server socket.");
                }
            }
        } else {
            if (this.serverWorker != null) {
                serverWorker.stop();
            }
            if (this.clientConnector != null) {
                app.share.receive.ClientConnector clientWorker = this.clientConnector;
                DeviceConnection client = clientWorker.getClient();
                try {
                    if (client.socket != null) {
                        Log.e("ShareClient", "Hello getSocket close.");
                        client.socket.close();
                    }
                } catch (IOException e) {
                    Log.e("ShareClient", "Hello Error when closing server socket.");
                }
            }
        }
    }

    /**
     * The first branch starts a new SendingThread per call, so the order on the wire follows which
     * thread first locks the output stream, not call order. Nothing is sent before connect has
     * created a worker.
     */
    public final synchronized void send(Bundle sendMsg) {
        if (!PayloadSigner.prefix.equals("IOS_SENDER") && !PayloadSigner.prefix.equals("IOS_RECEIVER")) {
            if (clientThread != null) {
                new SendingThread(clientThread.connection, sendMsg).start();
            }
        } else {
            if (clientConnector != null) {
                clientConnector.sendMessage(sendMsg);
            }
        }
    }

    public final void sendBundle(Bundle bundle) {
        send(bundle);
    }

    /**
     * Builds a fresh client worker on every call, replacing the reference to any earlier one,
     * gives it a retry count of 10, and runs it on a new thread. Passing this lets the worker
     * report back through this connection.
     */
    public final void connect(InetAddress address, int port) {
        if (!PayloadSigner.prefix.equals("IOS_SENDER") && !PayloadSigner.prefix.equals("IOS_RECEIVER")) {
            this.clientThread = new ClientThread(this, address, port);
            this.clientThread.setRetries(10);
            new Thread(this.clientThread).start();
        } else {
            this.clientConnector = new app.share.receive.ClientConnector(this, address, port);
            this.clientConnector.setRetriesLeft(10);
            new Thread(this.clientConnector).start();
        }
    }

}
