/*
 * Builds the main screen's options menu, back-key handling, network and Wi-Fi status checks, and
 * the setup of a line chart. setupChart looks up the LineChart view, sets its zoom, border and
 * background options, then sets the legend and the bottom, left and right axes. Each axis gets a
 * DecimalFormat-based label function: whole numbers on the X axis, two decimals with "V" on the
 * left and three decimals with "A" on the right. initChart runs only after all of that is set.
 * isNetworkConnected scans every network the ConnectivityManager reports and stops at the first
 * connected one.
 */
package com.evnotro.socketassistant;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.d.g;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import java.text.DecimalFormat;

public class MainActivity extends BaseActivity   {


    private LineChart chart;

    EditText addressInput;
    private TextView statusView;
    ColorfulRingProgressView voltageRing;
    ColorfulRingProgressView currentRing;
    ColorfulRingProgressView powerRing;
    ColorfulRingProgressView energyRing;
    Menu optionsMenu = null;
    /**
     * Stays null until onCreateOptionsMenu runs, so code that reads it before the menu exists gets
     * null.
     */
    MenuItem connectMenuItem = null;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Keeps the connect item so other code can change it later without searching the menu
        // again.
        connectMenuItem = menu.findItem(R.id.action_connect_adress);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches handleBackPress; every key, back included, still makes this
        // method return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }
    /**
     * Returns false when there is no ConnectivityManager, when its list is null or empty, or when
     * no entry is CONNECTED; otherwise it returns true on the first connected entry.
     */
    public boolean isNetworkConnected(Activity context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null){
            return false;
        }else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Prints the index, state and type of each entry checked, up to and including
                    // the first connected one.
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    
    /**
     * Reports only whether Wi-Fi is switched on, not whether it is connected.
     */
    private boolean isWifiEnabled2() {
        WifiManager mWiFiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return mWiFiManager.isWifiEnabled();
    }
    
    private void setupChart() {
        chart = (LineChart) findViewById(R.id.lineChart);
        chart.a(1000);
        chart.setScaleYEnabled(false);
        //一进来先设置为true
        chart.setScaleXEnabled(true);
        // enable touch gestures
        chart.setPinchZoom(true);
        
        chart.setMaxVisibleValueCount(60);
        
        // set up the border
        chart.setDrawBorders(true);

        //禁止双击缩放
        chart.setDoubleTapToZoomEnabled(false);
        chart.invalidate();
        // no description text
        chart.setDescription(null);
      
        // An alpha of 20 out of 255 makes the dark tint about 8% opaque.
        chart.setBackgroundColor(Color.argb(20, 28, 34, 40));

        // A tap on the chart calls V_I_SetOff.
        chart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                V_I_SetOff();
            }
        });
        
        Legend l = chart.getLegend();
        // modify the legend ...
        l.c(Color.WHITE);

        XAxis xAxis = chart.getXAxis();
        xAxis.a(XAxis.XAxisPosition.BOTTOM);
        xAxis.a(1f);
        xAxis.b(1f);
        xAxis.c(false);
        xAxis.c(Color.WHITE);
        xAxis.c(false);
        xAxis.a(5,5,0);
        // X axis labels as whole numbers
        xAxis.a(new g() {
            // Pattern "0" rounds to a whole number, so 3.7 is shown as "4 " with a trailing space.
            protected DecimalFormat mFormat = new DecimalFormat("0");

            @Override
            public String a(float value, AxisBase axis) {
                return mFormat.format(value) + " ";
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.a(6);
        leftAxis.d(0f);
        leftAxis.b(0.2f);
        leftAxis.a(10,10,0);
        leftAxis.a(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.c(Color.WHITE);
        leftAxis.a(6,true);
        leftAxis.a(true);
        leftAxis.b(true);

        // left axis shows voltage
        leftAxis.a(new g() {

            // Pattern "0.00" keeps two decimals, so 1.234 is shown as "1.23V".
            protected DecimalFormat mFormat = new DecimalFormat("0.00");

            @Override
            public String a(float value, AxisBase axis) {
                return mFormat.format(value) + "V";
            }
        });
        
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.c(Color.WHITE);
        rightAxis.a(10,10,0);
        rightAxis.a(6,true);
        rightAxis.c(1.0f);
        rightAxis.d(0f);
        rightAxis.a(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        // right axis shows current
        rightAxis.a(new g() {
            // Pattern "0.000" keeps three decimals, so 0.1256 is shown as "0.126A".
            protected DecimalFormat mFormat = new DecimalFormat("0.000");

            @Override
            public String a(float value, AxisBase axis) {
                return mFormat.format(value) + "A";
            }
        });

        // Called last, after every chart, legend and axis setting above is in place.
        initChart();
        
    }

}
