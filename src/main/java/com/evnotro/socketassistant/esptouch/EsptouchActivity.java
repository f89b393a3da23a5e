/*
 * Screen for putting the power supply on the phone's Wi-Fi: shows the current network's SSID and
 * takes its password. OK sends both with the ESP-Touch task off the main thread and shows the
 * address of each device that answered, or that none did.
 */
package com.evnotro.socketassistant.esptouch;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotro.socketassistant.BaseActivity;
import com.evnotro.socketassistant.R;
import com.evnotro.socketassistant.standin.EsptouchTask;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class EsptouchActivity extends BaseActivity {
    /** How long the task sends and waits for devices to answer. */
    private static final int TIMEOUT_MILLIS = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esptouch);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.main_wifi_setup);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The system reports the SSID in double quotes.
        final String ssid = wifi.getConnectionInfo().getSSID().replace("\"", "");
        ((TextView) findViewById(R.id.esp_ssid)).setText(ssid);
        final EditText password = (EditText) findViewById(R.id.esp_password);
        final TextView result = (TextView) findViewById(R.id.esp_result);
        findViewById(R.id.esp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EsptouchTask task = new EsptouchTask(ssid, password.getText().toString(), TIMEOUT_MILLIS);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<InetAddress> devices;
                        try {
                            devices = task.execute();
                        } catch (IOException e) {
                            devices = new ArrayList<>();
                        }
                        StringBuilder text = new StringBuilder();
                        for (InetAddress device : devices) {
                            text.append(text.length() == 0 ? "" : "\n").append(device.getHostAddress());
                        }
                        final String shown = devices.isEmpty() ? getString(R.string.esp_no_device) : text.toString();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                result.setText(shown);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
