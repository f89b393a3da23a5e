/*
 * TCP server that the power supply connects to as a client. It accepts one client at a time on a
 * background thread and goes back to accepting when that client goes away, so a device that
 * reconnects is taken again.
 */
package com.evnotro.socketassistant.connection;

import com.evnotro.socketassistant.common.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SocketConnection {
    private final int port;
    private ServerSocket server;
    private Socket client;
    private OutputStream out;
    private volatile MessageListener listener;

    public SocketConnection(int port) {
        this.port = port;
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the server socket on all interfaces and accepts clients on a new thread; every chunk
     * read goes to the listener, and the end of a client's connection goes to it as null.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    server = new ServerSocket();
                    server.setReuseAddress(true);
                    server.bind(new InetSocketAddress(port));
                    while (!server.isClosed()) {
                        Socket socket = server.accept();
                        serve(socket);
                    }
                } catch (IOException e) {
                    // Closed by disconnect, or the port could not be opened.
                }
            }
        }, "SocketConnection").start();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            synchronized (this) {
                client = socket;
                out = socket.getOutputStream();
            }
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                deliver(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
            }
        } catch (IOException e) {
            // The client went away.
        }
        synchronized (this) {
            client = null;
            out = null;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // Already closed.
        }
        deliver(null);
    }

    private void deliver(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /**
     * Writes spaced hex text such as "01 03 00 00 00 78 " as bytes to the connected client;
     * clientId -1 means the connected client. Does nothing while no client is connected.
     */
    public synchronized void send(int clientId, String hexText) {
        if (out == null) {
            return;
        }
        try {
            out.write(HexUtils.hexToBytes(hexText.replaceAll("\\s", "")));
            out.flush();
        } catch (IOException e) {
            // The reader thread sees the closed connection and reports it.
        }
    }

    /**
     * Closes the server socket and the connected client.
     */
    public void disconnect() {
        try {
            if (server != null) {
                server.close();
            }
            synchronized (this) {
                if (client != null) {
                    client.close();
                }
            }
        } catch (IOException e) {
            // Nothing left to close.
        }
    }
}
