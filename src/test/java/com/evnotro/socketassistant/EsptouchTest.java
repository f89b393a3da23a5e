/*
 * Checks Wi-Fi provisioning against a UDP socket on the loopback address that answers as the
 * device. The esptouch.host and esptouch.port system properties carry that socket's address, a
 * background thread answers one packet, and the test then checks the sender address shown and the
 * text the packet carried. A second send, made after the socket is closed, must end in the
 * no-device message.
 */
package com.evnotro.socketassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** Wi-Fi setup: OK sends the network and password over UDP and shows the device that answered. */
@RunWith(RobolectricTestRunner.class)
public class EsptouchTest {
    @After
    public void close() throws Exception {
        AppRun.close();
    }

    @Test
    public void sendsNetworkAndPasswordAndShowsWhoAnswered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is set with surrounding quotes; the later check only looks for bench inside the
        // text that was sent.
        shadowOf(wifi).setSSID("\"bench\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Port 0 binds any free port, which getLocalPort reads back for the property.
        DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("esptouch.host", "127.0.0.1");
        System.setProperty("esptouch.port", String.valueOf(device.getLocalPort()));
        StringBuilder received = new StringBuilder();
        // Receives exactly one packet, records it as UTF-8 and replies to its sender with a single
        // byte. An IO failure ends the thread and leaves received empty, so the later assertion
        // fails.
        Thread answer = new Thread(() -> {
            try {
                DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                device.receive(packet);
                received.append(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                device.send(new DatagramPacket(new byte[] {1}, 1, packet.getSocketAddress()));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        answer.start();

        MainActivity main = AppRun.main().get();
        ScreensTest.nav(main, R.id.nav_esp);
        Activity esp = AppRun.follow(main);
        TextView result = esp.findViewById(R.id.esp_result);
        ((EditText) esp.findViewById(R.id.esp_password)).setText("secret42");
        esp.findViewById(R.id.esp_confirm).performClick();
        waitFor(result, "127.0.0.1");
        // Joining before reading received makes the thread's append visible here.
        answer.join();
        assertTrue(received.toString(), received.toString().contains("bench") && received.toString().contains("secret42"));

        // With the socket closed nothing answers, so the result must change to the no-device text.
        device.close();
        esp.findViewById(R.id.esp_confirm).performClick();
        waitFor(result, esp.getString(R.string.esp_no_device));
    }

    /** Runs the app for up to 20 seconds of real time until the result view shows the text. */
    private static void waitFor(TextView result, String text) throws InterruptedException {
        // Each round sleeps 80 ms of real time for the network threads, then lets the app run for
        // 50 ms; after at most 200 rounds the assertion reports the text actually shown.
        for (int i = 0; i < 200 && !result.getText().toString().equals(text); i++) {
            Thread.sleep(80);
            AppRun.run(50);
        }
        assertEquals(text, result.getText().toString());
    }
}
