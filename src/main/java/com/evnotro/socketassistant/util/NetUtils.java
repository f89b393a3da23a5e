/*
 * Reads the phone's Wi-Fi IPv4 address as dotted text, "0.0.0.0" when Wi-Fi has no address.
 */
package com.evnotro.socketassistant.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetUtils {

    public static String getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The int holds the first octet in its lowest byte.
        int ip = wifi.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
