/*
 * Texts for the drawer header: the phone's Wi-Fi IP alone, or the phone model followed by it.
 */
package com.evnotro.socketassistant.util;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {

    public static String getLocalIp(Context context) {
        return NetUtils.getIpAddress(context);
    }

    public static String getInfo(Context context) {
        return Build.MODEL + "  " + getLocalIp(context);
    }
}
