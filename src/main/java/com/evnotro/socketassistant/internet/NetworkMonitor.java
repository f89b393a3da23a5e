/*
 * App-wide watcher of the connectivity broadcast. register receives it on the application context
 * (once, however often it is called); each broadcast is passed to every added listener.
 */
package com.evnotro.socketassistant.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Single app-wide instance that owns one connectivity receiver and a list of listeners. register
 * must run before isConnected, because activeInfo reads the stored context. Each broadcast
 * recomputes the active network and passes the result to every listener.
 */
public class NetworkMonitor {

    private static final NetworkMonitor instance = new NetworkMonitor();

    private final List<NetworkChangeListener> listeners = new ArrayList<>();
    private Context context;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void register(Context context) {
        // The stored context doubles as the registered flag, so later calls are ignored.
        if (this.context != null) {
            return;
        }
        // The application context keeps the receiver alive beyond whichever activity calls
        // register.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = activeInfo();
                NetworkInfo extraInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // A missing active network gives false.
                boolean connected = info != null && info.isConnected();
                // Iterating a copy lets a listener add listeners during the callback without a
                // ConcurrentModificationException.
                for (NetworkChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onNetworkChanged(connected, info, extraInfo);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    /**
     * Nothing checks for duplicates, so a listener added twice is called twice.
     */
    public void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    private NetworkInfo activeInfo() {
        // Before register, context is null and this call throws.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
