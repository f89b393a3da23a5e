/*
 * Drives a device-polling screen: the connect menu sends an opening request frame and hands frames
 * to connection.send on background threads, while pollRunnable, once started and running on
 * handler, fires every second to send one command chosen by commandState and to append one sample
 * to the line chart. Incoming frames arrive as message what 1 on messageHandler and go to
 * handleFrame. The tick index reconnectAttempts and frameCount are shared by the menu and the
 * tick, and their difference decides when polling stops. networkListener only toggles the network
 * banner, the networkOk flag and the local IP label.
 */
package com.evnotro.socketassistant;

import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.github.mikephil.charting.c.n;
import com.github.mikephil.charting.c.o;
import com.github.mikephil.charting.c.p;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.i;
import com.evnotro.socketassistant.common.HexUtils;
import com.evnotro.socketassistant.log.ChatAdapter;
import com.evnotro.socketassistant.connection.SocketConnection;
import com.evnotro.socketassistant.internet.NetworkChangeListener;
import com.evnotro.socketassistant.util.NetUtils;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;

public class MainActivity extends BaseActivity {
    private String hostName;
    /**
     * Callback for connectivity changes: on loss it shows the alert banner and clears networkOk,
     * on gain it hides the banner; in both cases it refreshes the local IP label.
     */
    private NetworkChangeListener networkListener = new NetworkChangeListener() {
        @Override
        public void onNetworkChanged(boolean available, NetworkInfo info, NetworkInfo extraInfo) {
            if (available) {
                interStatusView.setVisibility(View.GONE);
                networkOk = true;
            } else {
                interStatusView.setVisibility(View.VISIBLE);
                networkOk = false;
                interStatusView.setText(MainActivity.this.getString(R.string.InterStatusAlert));
            }
            // Refreshed on every change, not only on gain, so the label follows whatever address
            // NetUtils reports for the new state.
            localIpView.setText(NetUtils.getIpAddress(MainActivity.this));
            // info may be null when no connection exists, so a fixed fallback text is logged
            // instead of calling toString on it.
            Log.e("AAAA", info == null ? "无网络连接" : info.toString());
        }
    };
    private TextView localIpView, interStatusView;
    /**
     * Starts false, so the screen treats the network as down until the first callback reports it
     * available.
     */
    private boolean networkOk = false;
    EditText addressInput;
    /**
     * Despite its name, this is the index of the next one-second sample slot in the history arrays
     * and advances once per tick of pollRunnable.
     */
    private int reconnectAttempts = 0;
    /**
     * Reference tick for the timeout in pollRunnable: polling stops once reconnectAttempts runs
     * more than six ticks past it, and each stop or reset sets it equal to reconnectAttempts so
     * the gap starts again from zero.
     */
    private int frameCount = 0;
    private SocketConnection connection;
    /**
     * Two hex digits placed at the front of every outgoing frame.
     */
    private String deviceAddress = "01";
    /**
     * Chooses the first chart line: true plots sendBytesPerSec scaled by 1/100, false plots
     * powerHistory scaled by 1/100000.
     */
    private boolean autoScroll = true;
    private ChatAdapter adapter;
    /**
     * Handles toolbar menu clicks; on the connect item it either opens a session by sending one
     * request frame, or, when already connected, stops the polling tick and restores the connect
     * title.
     */
    private Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            // The info item only acts while connected; while not connected it shows a toast
            // instead of calling Btn_createExcel.
            if (itemId != R.id.action_connect_adress) {
                if (itemId == R.id.info) {
                    if (connected) {
                        Btn_createExcel(null);
                    } else {
                        Toast.makeText(MainActivity.this, R.string.connected, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (!connected) {
                // Both counters go back to zero together, so the sample history restarts at slot 0
                // and the six-tick timeout gap is zero.
                reconnectAttempts = 0;
                frameCount = 0;
                Toast.makeText(MainActivity.this,
                        MainActivity.this.getString(R.string.connect_slave) + ":" + hostName,
                        Toast.LENGTH_SHORT).show();
                // Sending runs on a new thread because Android forbids network work on the main
                // thread; this branch neither sets connected nor posts pollRunnable.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String requestFrame = concatStrings(deviceAddress, "03", "00", "00", "00", "02");
                        new HexUtils();
                        byte[] command = HexUtils.hexToBytes(requestFrame);
                        connection.send(-1, bytesToHex(command));
                    }
                }).start();
                Log.e(logTag, "发送");
            } else {
                // Setting frameCount to the current tick makes the timeout gap zero, matching what
                // the timeout path does when it stops polling.
                frameCount = reconnectAttempts;
                item.setTitle(MainActivity.this.getString(R.string.connect));
                // Removing pending callbacks stops the one-second loop, since pollRunnable reposts
                // itself at the start of each run.
                handler.removeCallbacks(pollRunnable);
                connected = false;
            }
            return true;
        }
    };
    private boolean currentSelected = true;
    private boolean keyEnabled = true;
    private int keyLockState = 0;
    private int alarmSent = 0;
    private int counterW, counterX, counterY, counterZ, minute, receiveRate;
    /**
     * Used by commands 3, 7 and 8; in 7 and 8 it selects the block address (arrayIndex * 4) + 80,
     * e.g. 1 gives 84, written as hex 54.
     */
    private int arrayIndex = 1;
    /**
     * Selects the current-line scale in the chart loop: 0 divides by 1000, 1 by 100; any other
     * value leaves the current line without points.
     */
    private int arrayMode = 0;
    private int modeState = 0;
    private TextView infoView;
    private ImageButton voltageSetButton, currentSetButton;
    private int currentSetCopy;
    private int outputState;
    private boolean currentSetOn = false;
    private boolean currentSetMode = false;
    private int countSamples, chartIndex, chartOffset, chartRange;
    private int curveMode = 1;
    private int lastStep ;
    private int currentSample;
    private int dialValue ;
    private int dialRotation ;
    private int configValue;
    private DrawerLayout drawerLayout;  //侧滑菜单栏根布局
    //图表数据绘制
    private int[] sendBytesPerSec = new int[86400];
    /**
     * Six parallel arrays of 86400 slots, one per second of a 24-hour day at one tick per second,
     * all indexed by reconnectAttempts; the tick wraps the index to 0 when it reaches the array
     * length.
     */
    private int[] currentData = new int[86400];
    private int[] powerHistory = new int[86400];
    private int[] inputCurrentHistory = new int[86400];
    private String[] sendLabels = new String[86400];
    private String[] dateHistory = new String[86400];
    ColorfulRingProgressView voltageRing, currentRing, powerRing;

    private int errorCountTotal = 0;
    /**
     * True while a session is considered open; the menu and the timeout path set it false.
     */
    private boolean connected = false;
    private int scrollX;
    private LineChart chart;
    /**
     * Command selector read by pollRunnable each tick; most cases reset it to 0 after sending
     * once, case 7 leaves it unchanged and case 8 moves it to 7.
     */
    private int commandState;
    private boolean awaitingAck = false;
    Menu optionsMenu = null;
    MenuItem connectMenuItem = null;

    private final String logTag = MainActivity.class.getSimpleName();

    /**
     * Handler created without a Looper, so it binds to the Looper of the thread that constructs
     * the activity, and handleFrame runs on that thread.
     */
    private Handler messageHandler = new Handler() {
    public void handleMessage(Message message) {
            // Only what 1 is handled; its bundle must carry the frame text under the key msg, and
            // other codes are ignored.
            switch(message.what) {
                    case 1:
                    String receivedFrame = message.getData().getString("msg");
                    MainActivity.this.handleFrame(receivedFrame);
                    break;
                    }

                    } };


    /**
     * Runs pollRunnable on the thread whose Looper it is bound to, which is also where the chart
     * and views are updated.
     */
    Handler handler = new Handler();
    // Once a second: sends the pending command and appends one sample to the chart.
    Runnable pollRunnable = new Runnable() {
    // Each tick sends one command on a worker thread, then records the latest values in the
    // history arrays, rebuilds the whole chart and checks for the reply timeout.
    public void run() {
            // The next tick is posted before any work, so an exception later in run would not stop
            // the loop; the timeout path's removeCallbacks cancels this just-posted tick.
            handler.postDelayed(this, 1000);
            switch (MainActivity.this.commandState) {
                    // State 0 repeats every tick: a read request with start bytes 00 00 and count
                    // bytes 00 78, and commandState is left at 0.
                    case 0:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    String requestFrame = concatStrings(deviceAddress, "03", "00", "00", "00", "78");
                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    break;
                    // Writes register bytes 00 12 with value 00 01 when keyEnabled is true and 00
                    // 00 otherwise, then returns to state 0 so it is sent only once.
                    case 1:
                    if (keyEnabled == true) {

                    new Thread(new Runnable() {
                    public void run() {
                    String requestFrame = concatStrings(deviceAddress, "06", "00", "12", "00", "01");
                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    }).start();
                    } else if (keyEnabled == false) {

                    new Thread(new Runnable() {
                    public void run() {
                    String requestFrame = concatStrings(deviceAddress, "06", "00", "12", "00", "00");
                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    }).start();
                    }

                    keyLockState = 0;
                    commandState = 0;
                    break;
                    case 2:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    // Splits configValue into high and low bytes as hex, e.g. 1000 gives 1000 /
                    // 256 = 3 → "3" and 1000 % 256 = 232 → "e8"; the padding below turns "3" into
                    // "03".
                    String deviceResponse = Integer.toHexString(configValue / 256 & 255);
                    String constantOutput = Integer.toHexString(configValue % 256 & 255);
                    // hexToBytes reads two characters per byte, so a one-digit result must be
                    // padded to two or the frame would shift by a nibble.
                    if (deviceResponse.length() == 1) {
                    deviceResponse = "0" + deviceResponse;
                    } else if (deviceResponse.length() == 0) {
                    deviceResponse = "00";
                    }

                    if (constantOutput.length() == 1) {
                    constantOutput = "0" + constantOutput;
                    } else if (constantOutput.length() == 0) {
                    constantOutput = "00";
                    }

                    String requestFrame = concatStrings(deviceAddress, "06", "00", "48", deviceResponse, constantOutput);
                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    commandState = 0;
                    break;
                    // Same byte split as state 2 but for arrayIndex, written to register bytes 00
                    // 13.
                    case 3:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    String slaveResponse = Integer.toHexString(arrayIndex / 256 & 255);
                    String voltageOutput = Integer.toHexString(arrayIndex % 256 & 255);
                    if (slaveResponse.length() == 1) {
                    slaveResponse = "0" + slaveResponse;
                    } else if (slaveResponse.length() == 0) {
                    slaveResponse = "00";
                    }

                    if (voltageOutput.length() == 1) {
                    voltageOutput = "0" + voltageOutput;
                    } else if (voltageOutput.length() == 0) {
                    voltageOutput = "00";
                    }

                    String requestFrame = concatStrings(deviceAddress, "06", "00", "13", slaveResponse, voltageOutput);
                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    commandState = 0;
                    break;
                    // Writes one set value: with outputState 0 it sends scrollX to register bytes
                    // 00 08, with 1 it sends currentSetCopy to 00 09; any other outputState sends
                    // nothing, yet the UI reset below still runs.
                    case 4:
                    // The set buttons are switched to their off images on this thread before the
                    // send, since views may only be touched from the thread that created them.
                    MainActivity.this.voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
                    MainActivity.this.currentSetButton.setBackgroundResource(R.drawable.set_i_off);
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    String deviceResponse = "";
                    String constantOutput = "";
                    // The values are read when the worker runs, not when this tick posted it, so a
                    // change in between is what gets sent.
                    if (outputState == 0) {
                    deviceResponse = Integer.toHexString(scrollX / 256 & 255);
                    constantOutput = Integer.toHexString(scrollX % 256 & 255);
                    } else if (outputState == 1) {
                    deviceResponse = Integer.toHexString(currentSetCopy / 256 & 255);
                    constantOutput = Integer.toHexString(currentSetCopy % 256 & 255);
                    }

                    if (deviceResponse.length() == 1) {
                    deviceResponse = "0" + deviceResponse;
                    } else if (deviceResponse.length() == 0) {
                    deviceResponse = "00";
                    }

                    if (constantOutput.length() == 1) {
                    constantOutput = "0" + constantOutput;
                    } else if (constantOutput.length() == 0) {
                    constantOutput = "00";
                    }

                    String requestFrame;

                    if (outputState == 0) {
                    requestFrame = concatStrings(deviceAddress, "06", "00", "08", deviceResponse, constantOutput);
                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    } else if (outputState == 1) {
                    requestFrame = concatStrings(deviceAddress, "06", "00", "09", deviceResponse, constantOutput);
                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }

                    }
                    });
                    // After the write the edit state is cleared: awaitingAck, modeState and both
                    // current-set flags go back to their idle values and the header and tab
                    // colours are reset.
                    awaitingAck = false;
                    modeState = 0;
                    resetHeaderColors();
                    resetTabColors();
                    currentSetOn = false;
                    currentSetMode = false;
                    commandState = 0;
                    break;
                    // Sends the 00 0F write with value 00 01 only while alarmSent is 0 and then
                    // sets it to 1, so further ticks in state 5 send nothing while it stays 1.
                    case 5:
                    if (MainActivity.this.alarmSent == 0) {

                    new Thread(new Runnable() {
                    public void run() {
                    String requestFrame = concatStrings(deviceAddress, "06", "00", "0F", "00", "01");
                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    }).start();
                    alarmSent = 1;
                    }

                    commandState = 0;
                    break;
                    // Writes six values in one frame: function bytes 10, start 0030, register
                    // count 0006 and byte count 0C, which is 12 = six values × 2 bytes each.
                    case 6:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {

                    String voltagemax = Integer.toHexString(counterW / 256 & 255);
                    String voltagemin = Integer.toHexString(counterW % 256 & 255);
                    String currentmax = Integer.toHexString(counterX / 256 & 255);
                    String currentmin = Integer.toHexString(counterX % 256 & 255);
                    String currentlow = Integer.toHexString(counterY / 256 & 255);
                    String currenthigh = Integer.toHexString(counterY % 256 & 255);
                    String setpower = Integer.toHexString(counterZ / 256 & 255);
                    String w_ah = Integer.toHexString(counterZ % 256 & 255);
                    String time_h = Integer.toHexString(minute / 256 & 255);
                    String time_l = Integer.toHexString(minute % 256 & 255);
                    String rate = Integer.toHexString(receiveRate / 256 & 255);
                    String rate_l = Integer.toHexString(receiveRate % 256 & 255);
                    if (voltagemax.length() == 1) {
                    voltagemax = "0" + voltagemax;
                    } else if (voltagemax.length() == 0) {
                    voltagemax = "00";
                    }
                    if (voltagemin.length() == 1) {
                    voltagemin = "0" + voltagemin;
                    } else if (voltagemin.length() == 0) {
                    voltagemin = "00";
                    }
                    if (currentmax.length() == 1) {
                    currentmax = "0" + currentmax;
                    } else if (currentmax.length() == 0) {
                    currentmax = "00";
                    }
                    if (currentmin.length() == 1) {
                    currentmin = "0" + currentmin;
                    } else if (currentmin.length() == 0) {
                    currentmin = "00";
                    }
                    if (currentlow.length() == 1) {
                    currentlow = "0" + currentlow;
                    } else if (currentlow.length() == 0) {
                    currentlow = "00";
                    }
                    if (currenthigh.length() == 1) {
                    currenthigh = "0" + currenthigh;
                    } else if (currenthigh.length() == 0) {
                    currenthigh = "00";
                    }
                    if (setpower.length() == 1) {
                    setpower = "0" + setpower;
                    } else if (setpower.length() == 0) {
                    setpower = "00";
                    }
                    if (w_ah.length() == 1) {
                    w_ah = "0" + w_ah;
                    } else if (w_ah.length() == 0) {
                    w_ah = "00";
                    }
                    if (time_h.length() == 1) {
                    time_h = "0" + time_h;
                    } else if (time_h.length() == 0) {
                    time_h = "00";
                    }
                    if (time_l.length() == 1) {
                    time_l = "0" + time_l;
                    } else if (time_l.length() == 0) {
                    time_l = "00";
                    }
                    if (rate.length() == 1) {
                    rate = "0" + rate;
                    } else if (rate.length() == 0) {
                    rate = "00";
                    }
                    if (rate_l.length() == 1) {
                    rate_l = "0" + rate_l;
                    } else if (rate_l.length() == 0) {
                    rate_l = "00";
                    }
                    // Built by plain concatenation because concatStrings is not used here; each
                    // value contributes its high byte then its low byte, in the order counterW,
                    // counterX, counterY, counterZ, minute, receiveRate.
                    String requestFrame = deviceAddress + "10" + "0030" + "0006" + "0C"
                    + voltagemax + voltagemin + currentmax + currentmin + currentlow + currenthigh
                    + setpower + w_ah + time_h + time_l + rate + rate_l;

                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    commandState = 0;
                    break;
                    // Reads four registers at the block chosen by arrayIndex; commandState is not
                    // reset, so this read repeats every tick until another state is set.
                    case 7:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    // With arrayIndex 1 this is 1 * 4 + 80 = 84, hex "54"; the & 255 keeps the
                    // result to one byte.
                    String reg = Integer.toHexString((arrayIndex * 4) + 80 & 255);
                    String requestFrame = concatStrings(
                    deviceAddress, "03",
                    "00", reg,
                    "00", "04");
                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    break;
                    // Writes four values (countSamples, chartIndex, chartOffset, chartRange) to
                    // the same block address that state 7 reads: register count 0004, byte count
                    // 08 = four values × 2 bytes.
                    case 8:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    String voltagemax = Integer.toHexString(countSamples / 256 & 255);
                    String voltagemin = Integer.toHexString(countSamples % 256 & 255);
                    String currentmax = Integer.toHexString(chartIndex / 256 & 255);
                    String currentmin = Integer.toHexString(chartIndex % 256 & 255);
                    String currentlow = Integer.toHexString(chartOffset / 256 & 255);
                    String currenthigh = Integer.toHexString(chartOffset % 256 & 255);
                    String setpower = Integer.toHexString(chartRange / 256 & 255);
                    String w_ah = Integer.toHexString(chartRange % 256 & 255);
                    if (voltagemax.length() == 1) {
                    voltagemax = "0" + voltagemax;
                    } else if (voltagemax.length() == 0) {
                    voltagemax = "00";
                    }
                    if (voltagemin.length() == 1) {
                    voltagemin = "0" + voltagemin;
                    } else if (voltagemin.length() == 0) {
                    voltagemin = "00";
                    }
                    if (currentmax.length() == 1) {
                    currentmax = "0" + currentmax;
                    } else if (currentmax.length() == 0) {
                    currentmax = "00";
                    }
                    if (currentmin.length() == 1) {
                    currentmin = "0" + currentmin;
                    } else if (currentmin.length() == 0) {
                    currentmin = "00";
                    }
                    if (currentlow.length() == 1) {
                    currentlow = "0" + currentlow;
                    } else if (currentlow.length() == 0) {
                    currentlow = "00";
                    }
                    if (currenthigh.length() == 1) {
                    currenthigh = "0" + currenthigh;
                    } else if (currenthigh.length() == 0) {
                    currenthigh = "00";
                    }
                    if (setpower.length() == 1) {
                    setpower = "0" + setpower;
                    } else if (setpower.length() == 0) {
                    setpower = "00";
                    }
                    if (w_ah.length() == 1) {
                    w_ah = "0" + w_ah;
                    } else if (w_ah.length() == 0) {
                    w_ah = "00";
                    }
                    String select_temp = Integer.toHexString((arrayIndex * 4) + 80 & 255);
                    Log.e("MainActivity", "select_temp:" + select_temp);
                    String requestFrame =
                    deviceAddress
                    + "10"
                    + "00"
                    + select_temp
                    + "0004"
                    + "08"
                    + voltagemax + voltagemin + currentmax + currentmin + currentlow + currenthigh
                    + setpower + w_ah;
                    new HexUtils();
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    // Moving to state 7 makes the next tick read back the block just written.
                    commandState = 7;
                    break;
                    default:
                    commandState = 0;
                    }

                            // Records the latest values into the current slot; these fields are
                            // read on this thread and not changed by this method.
                            sendBytesPerSec[reconnectAttempts] = lastStep;
                            currentData[reconnectAttempts] = currentSample;
                            powerHistory[reconnectAttempts] = dialValue;
                            inputCurrentHistory[reconnectAttempts] = dialRotation;
                            // Each slot also stores its wall-clock time and date; a new
                            // SimpleDateFormat is made on each call.
                            String timeNow = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
                            sendLabels[reconnectAttempts] = timeNow;
                            String dateNow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                            dateHistory[reconnectAttempts] = dateNow;
                            ArrayList<n> voltageValues = new ArrayList<>();
                            ArrayList<n> currentValues = new ArrayList<>();

                    // The full series from slot 0 to the current slot is rebuilt every tick, so
                    // the work per tick grows with the number of recorded seconds; for example
                    // lastStep 1234 plots as 12.34 when autoScroll is true.
                    for (int i = 0; i <= reconnectAttempts; i++) {
                    if (autoScroll) {
                    voltageValues.add(new n(i, sendBytesPerSec[i] / 100.0f));
                    } else {
                    voltageValues.add(new n(i, powerHistory[i] / 100000.0f));
                    }
                    // arrayMode 0 plots currentData / 1000 and arrayMode 1 plots it / 100, e.g.
                    // 1500 plots as 1.5 or 15.0; inputCurrentHistory is always divided by 100.
                    if (arrayMode == 0) {
                    if (currentSelected) {
                    currentValues.add(new n(i, currentData[i] / 1000.0f));
                    } else {
                    currentValues.add(new n(i, inputCurrentHistory[i] / 100.0f));
                    }
                    } else if (arrayMode == 1) {
                    if (currentSelected) {
                    currentValues.add(new n(i, currentData[i] / 100.0f));
                    } else {
                    currentValues.add(new n(i, inputCurrentHistory[i] / 100.0f));
                    }
                    }
                    }
                    // The first line's label and colour follow autoScroll, and the second's follow
                    // currentSelected, matching which arrays fed their values.
                    p voltageLine = new p(voltageValues, getString(R.string.chartU));
                    if (autoScroll) {
                    voltageLine.a(getString(R.string.chartU));
                    voltageLine.b(Color.GREEN);
                    } else {
                    voltageLine.a(getString(R.string.chartP));
                    voltageLine.b(Color.parseColor("#d773fa"));
                    }
                    voltageLine.c(false);
                    voltageLine.b(false);
                    voltageLine.c(Color.MAGENTA);
                    p currentLine = new p(currentValues, getString(R.string.chartI));
                    if (currentSelected) {
                    currentLine.a(getString(R.string.chartI));
                    currentLine.b(MainActivity.this.getResources().getColor(R.color.IOUT));
                    } else {
                    currentLine.a(getString(R.string.chartIN));
                    currentLine.b(Color.parseColor("#4045ff"));
                    }
                    // curveMode 0 chooses CUBIC_BEZIER for both lines, any other value
                    // HORIZONTAL_BEZIER.
                    if (curveMode == 0) {
                    voltageLine.a(p.a_2.CUBIC_BEZIER);
                    currentLine.a(p.a_2.CUBIC_BEZIER);
                    } else {
                    voltageLine.a(p.a_2.HORIZONTAL_BEZIER);
                    currentLine.a(p.a_2.HORIZONTAL_BEZIER);
                    }
                    currentLine.c(Color.GREEN);
                    currentLine.a(i.a_2.RIGHT);
                            currentLine.c(false);
                            currentLine.b(false);
                            // Both lines are combined into a new data object each tick and replace
                            // the chart's data before invalidate redraws it.
                            o chartData = new o();
                            chartData.a(voltageLine);
                            chartData.a(currentLine);
                            chartData.a(false);
                            chart.setVisibleXRangeMinimum(5.0f);
                            chart.setScaleXEnabled(true);
                            chart.setData(chartData);
                            // The argument is the current slot minus 2, so it moves with the
                            // newest sample.
                            chart.a((float) (reconnectAttempts - 2));
                            chart.invalidate();
                    // Incremented on every tick whatever the command, so it counts ticks, not
                    // errors.
                    errorCountTotal++;
                    reconnectAttempts++;
                    // Runs once, on the tick where the slot counter reaches 15.
                    if (reconnectAttempts == 15) {
                    chart.a(1.5f, 1.0f, 0.0f, 0.0f);
                    }

                    // Both counters wrap together at 86400 so their difference, used for the
                    // timeout, stays valid.
                    if (reconnectAttempts >= sendBytesPerSec.length) {
                    reconnectAttempts = 0;
                    frameCount = 0;
                    }

                    // No answer for more than six ticks: stop polling.
                    if (reconnectAttempts - frameCount > 6) {
                    // Here reconnectAttempts is more than six ticks past frameCount, e.g.
                    // frameCount 10 and reconnectAttempts 17; nothing in this method advances
                    // frameCount, so without a change elsewhere the stop comes about seven ticks
                    // after a session starts.
                    Log.e(MainActivity.this.logTag, "停止");
                    connected = false;
                    // Resetting frameCount to the current tick and removing the posted tick stops
                    // polling and lets the next connect start with a zero gap.
                    frameCount = reconnectAttempts;
                    connectMenuItem.setTitle(MainActivity.this.getString(R.string.connect));
                    handler.removeCallbacks(pollRunnable);

                    Toast.makeText(MainActivity.this, getString(R.string.extra_disconnect), Toast.LENGTH_SHORT).show();
                    }

                    }
                };

                    }
