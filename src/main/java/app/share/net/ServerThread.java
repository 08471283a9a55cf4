/*
 * Accepts peers on a thread of its own until stop is called. Each accepted socket replaces the
 * connection's socket, and the join through connect starts only while the connection has no
 * clientThread. stop sets the flag, interrupts the thread and closes the server socket. Closing
 * the socket makes a blocked accept throw, and that ends run.
 */
package app.share.net;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The sender's TCP server on its own Wi-Fi address, port 32988. It starts on construction; each
 * accepted socket becomes the connection's socket, and the first one is joined through
 * DeviceConnection.connect, which reuses it for reading and sending.
 */
public final class ServerThread implements Runnable {
    public static final int PORT = 32988;

    public final DeviceConnection connection;
    public final String serverIp;
    public final Thread thread;
    public ServerSocket serverSocket;
    public volatile boolean stopped;

    public ServerThread(DeviceConnection connection, String serverIp) {
        this.connection = connection;
        this.serverIp = serverIp;
        this.thread = new Thread(this);
        this.thread.start();
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(serverIp, PORT));
            // stop can run before bind finishes, so the flag is checked again here. If stop came
            // before serverSocket was assigned, nothing else would close the socket.
            if (stopped) {
                serverSocket.close();
            }
            while (!stopped && !Thread.currentThread().isInterrupted()) {
                Socket socket = serverSocket.accept();
                connection.setSocket(socket);
                if (connection.clientThread == null) {
                    connection.connect(socket.getInetAddress(), socket.getPort());
                }
            }
        } catch (IOException e) {
            // A close from stop also ends up here, so this log line also appears on a normal stop.
            Log.e("ServerThread", "Server stopped: " + e.getMessage());
        }
    }

    public void stop() {
        stopped = true;
        thread.interrupt();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e("ServerThread", "Error when closing server socket.");
        }
    }
}
