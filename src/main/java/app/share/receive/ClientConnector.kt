/*
 * Opens or reuses the connection's socket, then starts a receiving thread and sends the
 * connection's pending bundle on its own thread. Failed attempts retry at once and recursively on
 * the calling thread until the retry budget runs out. At that point the connection is told it
 * disconnected.
 */
package app.share.receive

import android.os.Bundle
import android.util.Log
import app.share.net.DeviceConnection
import java.net.InetAddress
import java.net.Socket

class ClientConnector(val client: DeviceConnection, val address: InetAddress, val port: Int) : Runnable {
    /**
     * Shared across calls and never reset: starting at 10, connect runs at most ten times before
     * notifyDisconnected.
     */
    var retriesLeft = 10
    var connected = false

    fun retryConnect() {
        retriesLeft--
        if (retriesLeft <= 0) {
            if (client != null) {
                client.notifyDisconnected(if (address != null) address.getHostAddress() else "")
            }
        } else {
            connect()
        }
    }

    fun connect() {
        try {
            if (client.socket == null) {
                client.setSocket(Socket(address, port))
            }
            connected = true
            startReceiving()

            SendingThread(client, client.pendingBundle).start()
        } catch (e: Exception) {
            Log.e("ShareClient", "Hello Initializing socket failed, UHE")
            e.printStackTrace()
            // Once connected is true (it is never reset), any failure zeroes the budget, so
            // retryConnect gives up at once instead of retrying.
            if (connected) {
                retriesLeft = 0
            }
            retryConnect()
        }

    }

    fun sendMessage(bundle: Bundle) {
        Log.e("ReceivingThread", "@@@ sendMessage" + bundle.getString("TYPE"))
        SendingThread(client, bundle).start()
    }

    fun startReceiving() {
        ShareReceivingThread().apply {
            startTime = 0
            packetMetaData = null
            bufferSize = 1024
            filePosition = -3
            receiving = true
            totalReceivedBytes = 0L
            startTime = 0
            client = this@ClientConnector
            connection = this@ClientConnector.client
            ShareReceivingThread.lastBundle = null
        }.start()

    }

    override fun run() {
        Log.e("ReceivingThread", "@@@ sendMessage run method called")
        connect()
    }
}
