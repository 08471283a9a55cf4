/*
 * Listens for incoming peers on port 32988 on its own thread, which starts as soon as the object
 * is constructed. Each accepted socket becomes the connection's socket. If the connection has no
 * clientConnector yet, it is asked to connect back to the peer's address and port. stop ends the
 * loop by setting the flag, interrupting the thread and closing the server socket.
 */
package app.share.receive

import android.util.Log
import app.share.net.DeviceConnection
import com.evdadex.share.util.AppUtils
import java.net.BindException
import java.net.InetSocketAddress
import java.net.ServerSocket

internal class ServerListener(val client: DeviceConnection, val serverIP: String?) :
    Runnable {
    var thread: Thread? = null
    var serverSocket: ServerSocket? = null
    var stopped = false

    init {
        stopped = false
        (Thread(this).also { thread = it }).start()
    }

    fun stop() {
        stopped = true
        thread?.interrupt()
        try {
            // Closing the socket is what unblocks a pending accept, which interrupt alone does not
            // do. The resulting exception ends run through the generic catch.
            serverSocket?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun run() {
        var serverIp = serverIP
        Log.d("ShareServer", "Hello run 000 serverIP = $serverIp")

        try {

            // Without a given address, it polls getHotspotIp with no delay until one appears. If
            // stop is called first, serverIp stays null, InetSocketAddress throws and run ends.
            if (serverIp == null || serverIp.isEmpty()) {
                do {
                    serverIp = AppUtils.getHotspotIp(null)
                    Log.e("ShareServer", "Hello run serverIp 111 = $serverIp")

                } while (serverIp == null && !this.stopped)
            }


            serverSocket = ServerSocket()
            // Address reuse must be set before bind to take effect.
            serverSocket!!.reuseAddress = true

            serverSocket!!.bind(InetSocketAddress(serverIp, 32988))
            while (!Thread.currentThread().isInterrupted) {
                Log.d("N1.d", "Hello ServerSocket Created, awaiting connection")
                client.setSocket(serverSocket!!.accept())
                Log.d("N1.d", "Hello Connected.")

                Log.e(
                    "ShareServer",
                    "Hello Error in run deviceConnection.getChatClient()  ${client.clientConnector}"
                )
                if (client.clientConnector == null) {
                    Log.e("ShareServer", "Hello Error in run deviceConnection.getChatClient() null ")
                    val port = client.socket!!.port
                    val inetAddress = client.socket!!.inetAddress
                    Log.e("ShareServer", "Hello Error in run deviceConnection  $inetAddress" + "Port" + port)
                    client.connect(inetAddress, port)
                }

            }
        } catch (e: BindException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
