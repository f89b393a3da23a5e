/*
 * Stand-in for the ESP-Touch smart-config task, which no reachable registry serves: it sends the
 * Wi-Fi network's SSID and password in UDP datagrams to the host and port named by the system
 * properties esptouch.host (default: the broadcast address) and esptouch.port (default 8266), and
 * reports the address of each device that answered with any datagram.
 */
package com.evnotro.socketassistant.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask {
    private final String ssid;
    private final String password;
    private final int timeoutMillis;

    public EsptouchTask(String ssid, String password, int timeoutMillis) {
        this.ssid = ssid;
        this.password = password;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Sends "SSID\nPASSWORD" (UTF-8) every half second until the timeout, collecting the source
     * address of each answer; returns them in the order they first answered, empty when none did.
     */
    public List<InetAddress> execute() throws IOException {
        byte[] data = (ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
        InetAddress host = InetAddress.getByName(System.getProperty("esptouch.host", "255.255.255.255"));
        int port = Integer.getInteger("esptouch.port", 8266);
        List<InetAddress> answered = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            long end = System.currentTimeMillis() + timeoutMillis;
            long nextSend = 0;
            for (long now = System.currentTimeMillis(); now < end; now = System.currentTimeMillis()) {
                if (now >= nextSend) {
                    socket.send(new DatagramPacket(data, data.length, host, port));
                    nextSend = now + 500;
                }
                socket.setSoTimeout((int) Math.max(1, Math.min(end, nextSend) - now));
                DatagramPacket reply = new DatagramPacket(new byte[256], 256);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (!answered.contains(reply.getAddress())) {
                    answered.add(reply.getAddress());
                }
            }
        }
        return answered;
    }
}
