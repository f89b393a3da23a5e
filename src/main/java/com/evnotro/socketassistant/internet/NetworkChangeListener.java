/*
 * Told by NetworkMonitor on each connectivity broadcast: whether a network is connected now, the
 * active network's info (null when there is none) and the info of the network whose state changed.
 */
package com.evnotro.socketassistant.internet;

import android.net.NetworkInfo;

public interface NetworkChangeListener {

    void onNetworkChanged(boolean available, NetworkInfo info, NetworkInfo extraInfo);
}
