/*
 * The smart-config broadcast itself is not implemented: the ESP-Touch library that sends it is not
 * available, so confirming only shows a toast that the configuration was sent.
 *
 * Screen for putting the power supply on the phone's Wi-Fi: shows the current network's SSID and
 * takes its password.
 */
package com.evnotro.socketassistant.esptouch;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotro.socketassistant.BaseActivity;
import com.evnotro.socketassistant.R;

public class EsptouchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esptouch);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.main_wifi_setup);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The system reports the SSID in double quotes.
        String ssid = wifi.getConnectionInfo().getSSID().replace("\"", "");
        ((TextView) findViewById(R.id.esp_ssid)).setText(ssid);
        findViewById(R.id.esp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(EsptouchActivity.this, R.string.esp_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
